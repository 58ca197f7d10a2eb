/*
 * Shows a horizontally scrolling row of fixed-width consumption cards, one per overview item, with
 * colors and icons picked by the item's position. A null list draws nothing. The preview passes no
 * list, so it shows an empty themed surface.
 */
package com.coder.electricapp.components.analysis

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.coder.electricapp.R
import com.coder.electricapp.api.model.OverviewItem
import com.coder.electricapp.ui.theme.BlueBackground
import com.coder.electricapp.ui.theme.BluePrimary
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenBackground
import com.coder.electricapp.ui.theme.GreenCardPrimary
import com.coder.electricapp.ui.theme.OrangeBackground
import com.coder.electricapp.ui.theme.OrangePrimary
import com.coder.electricapp.ui.theme.PurpleBackground
import com.coder.electricapp.ui.theme.PurplePrimary

@Composable
fun ElectricityConsumptionCards(modifier: Modifier = Modifier, list: List<OverviewItem>? = null) {

    // Each pair is (card background, accent color). A card takes its pair by index modulo four, so
    // a fifth item reuses the first pair.
    val colors = listOf(
        Pair(BlueBackground, BluePrimary),
        Pair(GreenBackground, GreenCardPrimary),
        Pair(OrangeBackground, OrangePrimary),
        Pair(PurpleBackground, PurplePrimary)
    )

    // Icons also cycle by index modulo their count, so a card's icon and color pair stay matched:
    // item 0 gets the first icon and the blue pair.
    val icons = listOf(R.drawable.ic_7_day, R.drawable.ic_30_day, R.drawable.ic_90_day, R.drawable.ic_180_day)

    // Only a null list skips the row. An empty list still builds an empty scrollable row.
    list?.let { nonNullList ->
        Row(
            modifier = modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            nonNullList.forEachIndexed { index, item ->
                val size = colors.size
                // Example: index 5 gives 5 % 4 = 1, which is the green pair.
                val (background, primary) = colors[index % size]
                val icon = icons[index % icons.size]
                // The value is formatted to two decimals, so 3.456 shows as "3.46", using the
                // default locale's decimal separator.
                ElectricityCard(
                    days = item.label,
                    consumption = String.format("%.2f", item.value),
                    unit = item.unit,
                    iconRes = icon,
                    containerColor = background,
                    extraColor = primary,
                    // enforce fixed width
                    modifier = Modifier.width(120.dp)
                )
                // Add a spacer between the cards if it's not the last one
                if (index < nonNullList.size - 1) {
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ElectricityConsumptionCardsPreview() {
    ElectricAppTheme {
        // The list defaults to null, so this preview renders no cards.
        ElectricityConsumptionCards()
    }
}
