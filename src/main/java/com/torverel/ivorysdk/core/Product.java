package com.torverel.ivorysdk.core;

/**
 * A store product as the native Stores module returns it.
 */
public class Product
{
}
