/*
 * Empty class with no fields or methods.
 */
package com.welteria.healthLife.model;

public class MemberRank {
}
