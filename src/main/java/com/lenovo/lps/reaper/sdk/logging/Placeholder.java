/*
 * Empty final class with no members and no behavior.
 */
package com.lenovo.lps.reaper.sdk.logging;

public final class Placeholder {

}
