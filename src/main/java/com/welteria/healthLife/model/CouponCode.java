/*
 * An empty class: no fields or methods, so instances carry no state.
 */
package com.welteria.healthLife.model;

public class CouponCode {

}
