/*
 * Three states a repair event can carry, used by sample data.
 */
package com.coder.electricapp.components.repair

enum class RepairEventStatus { COMPLETED, IN_PROGRESS, ON_THE_WAY }
