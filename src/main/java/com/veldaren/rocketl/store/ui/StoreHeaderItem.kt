/*
 * Declares no members of its own, so header entries work anywhere a StoreFrontItem is expected.
 */
package com.veldaren.rocketl.store.ui

interface StoreHeaderItem : StoreFrontItem
