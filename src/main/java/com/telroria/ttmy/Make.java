/*
 * Declares an empty public class with no members.
 */
package com.telroria.ttmy;

public class Make
{
}
