/*
 * Stand-in for the AMap search SDK (detailed point of interest): the type of the detail callback,
 * which the stand-in never calls.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
