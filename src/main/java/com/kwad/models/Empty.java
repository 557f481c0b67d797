/*
 * A type with no members, for a request or reply that carries no fields.
 */
package com.kwad.models;

public class Empty {
}
