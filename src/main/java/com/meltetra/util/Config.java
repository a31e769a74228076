package com.meltetra.util;

/**
 * Declares no fields or methods, so it holds no settings.
 */
public class Config {}
