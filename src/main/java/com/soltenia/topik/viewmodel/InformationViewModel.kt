/*
 * Reuses HomeViewModel's behaviour unchanged, adding no members of its own.
 */
package com.soltenia.topik.viewmodel

class InformationViewModel : HomeViewModel()
