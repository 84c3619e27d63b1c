package com.galribex.codec;

/**
 * Declares no members.
 */
final class KeyTable {
}
