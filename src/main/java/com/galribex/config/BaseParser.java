package com.galribex.config;

/**
 * Declares no members.
 */
public abstract class BaseParser
{
}
