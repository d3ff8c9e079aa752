/*
 * Declares an empty public class with no fields or methods.
 */
package renneren.com.o2o.base;

public class ThirdPartPlatform {
}
