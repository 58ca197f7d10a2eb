/*
 * Draws a white bottom bar with rounded top corners and a shadow, holding one Material 3
 * navigation item per list entry. The caller owns the selection: the item whose position equals
 * selectedIndex is shown as selected, and a tap only passes that item's position to
 * onItemSelected, so the highlight moves only when the caller supplies a new index.
 */
package com.coder.electricapp.components.navigation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.coder.electricapp.ui.theme.greenPrimary

@Composable
fun BottomNavigationBar(
    items: List<BottomNavItem>,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit
) {
    // zIndex(1f) draws the bar above siblings with a lower z-index in the same layout.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .zIndex(1f),
        shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
        color = Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 4.dp
    ) {
        // The transparent container and zero tonal elevation let the Surface's white colour and
        // rounded shape show through.
        NavigationBar(
            containerColor = Color.Transparent,
            tonalElevation = 0.dp
        ) {
            // Selection shows only through the icon swap and the green colour, because the
            // indicator is transparent; an index outside 0 until items.size, such as 3 with three
            // items, selects nothing.
            items.forEachIndexed { index, item ->
                NavigationBarItem(
                    selected = selectedIndex == index,
                    onClick = { onItemSelected(index) },
                    icon = {
                        Icon(
                            painter = painterResource(
                                if (selectedIndex == index) item.selectedIcon else item.unselectedIcon
                            ),
                            contentDescription = item.title,
                            modifier = Modifier.size(24.dp)
                        )
                    },
                    label = {
                        Text(text = item.title)
                    },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = greenPrimary,
                        selectedTextColor = greenPrimary,
                        indicatorColor = Color.Transparent
                    )
                )
            }
        }
    }
}
