/*
 * Pairs a mutable String title with a mutable Int image identifier.
 */
package com.brareto.osarelkheer.Models

data class NavigatiomMenuModel (var title:String , var imageId: Int)
