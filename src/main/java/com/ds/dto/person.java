/*
 * Declares an empty class person with no fields or methods.
 */
package com.ds.dto;

public class person {
}
