/*
 * Sorts pairs by their Double distance in ascending order; the first element of each pair is not
 * compared.
 */
package com.coder.electricapp.components.form

private class DistanceComparator<T> : Comparator<Pair<T, Double>> {
    override fun compare(
        o1: Pair<T, Double>,
        o2: Pair<T, Double>
    ): Int = compareValues(o1.second, o2.second)
}
