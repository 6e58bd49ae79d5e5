/*
 * Declares an empty final class with no members or behavior.
 */
package com.welnerio.Short.Haircuts;

public final class EmptyStub
{
}
