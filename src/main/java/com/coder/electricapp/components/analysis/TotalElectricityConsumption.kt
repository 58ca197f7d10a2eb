/*
 * Renders a total-consumption readout: a full-width, vertically padded column holding one row with
 * a gray label, the value in larger semibold dark text, and a small "kWh" unit. A null value shows
 * a dash instead of a number. The preview wraps it in the app theme.
 */
package com.coder.electricapp.components.analysis

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.textDarkGray
import com.coder.electricapp.ui.theme.textGray

@Composable
fun TotalElectricityConsumption(
    modifier: Modifier = Modifier,
    value: Double? = null
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "合计总用电量",
                color = textGray,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
            Spacer(modifier = Modifier.width(10.dp))
            // Formats to two decimals with the default locale, so 3.14159 shows as "3.14" and the
            // decimal separator follows the device locale; null falls through to "-".
            Text(
                text = value?.let { String.format("%.2f", it) } ?: "-",
                color = textDarkGray,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.width(5.dp))
            // Overrides the row's center alignment so the smaller unit sits at the bottom edge
            // beside the taller number.
            Text(
                text = "kWh",
                modifier = Modifier.align(Alignment.Bottom),
                color = textGray,
                fontSize = 10.sp
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun TotalElectricityConsumptionPreview() {
    ElectricAppTheme {
        // Passes no value, so the preview shows the dash.
        TotalElectricityConsumption()
    }
}
