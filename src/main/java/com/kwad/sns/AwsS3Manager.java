/*
 * A class with no fields or methods of its own.
 */
package com.kwad.sns;

public class AwsS3Manager {
}
