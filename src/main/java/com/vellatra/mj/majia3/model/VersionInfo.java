/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.vellatra.mj.majia3.model;

public class VersionInfo {
}
