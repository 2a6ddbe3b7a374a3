// Stand-in for the in-app billing sample's SkuDetails: the details of a product. The stand-in's
// inventory is always empty, so none is ever made.
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
}
