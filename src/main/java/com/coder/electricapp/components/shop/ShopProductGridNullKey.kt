/*
 * Key function that returns null for any item it is given.
 */
package com.coder.electricapp.components.shop

object ShopProductGridNullKey: Function1<Any?, Nothing?> {
  override fun invoke(it: Any?): Nothing? = null
}
