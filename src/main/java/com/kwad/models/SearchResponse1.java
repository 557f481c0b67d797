/*
 * Declares an empty model class in this package, with no fields or behaviour.
 */
package com.kwad.models;

public class SearchResponse1 {
}
