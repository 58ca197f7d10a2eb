/*
 * Draws a rounded, single-line search field whose text is owned by the caller: each keystroke is
 * handed to onSearchTextChange, and the field shows only whatever searchText the caller passes
 * back. The keyboard's search key sends the current searchText to onSearch. A gray placeholder is
 * stacked over the field while the text is empty. Two previews show the empty and the filled
 * states.
 */
package com.coder.electricapp.components.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.searchBackgroundGray
import com.coder.electricapp.ui.theme.searchBorderGray
import com.coder.electricapp.ui.theme.textBlack
import com.coder.electricapp.ui.theme.textGray

/**
 * 搜索栏组件
 * @param modifier Modifier
 * @param searchText 搜索文本
 * @param onSearchTextChange 搜索文本变化的回调
 * @param onSearch 键盘搜索动作的回调
 * @param placeholder 占位符文本
 */
@Composable
fun SearchBar(
    modifier: Modifier = Modifier,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    onSearch: (String) -> Unit = {},
    placeholder: String = "搜索商品名称"
) {
    // The 22dp corner radius is half of the 44dp height, so the ends are fully round. Clip comes
    // before background, so the gray fill stays inside the rounded shape. Padding comes last, so
    // it insets only the content and not the border.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .border(
                width = 1.dp,
                color = searchBorderGray,
                shape = RoundedCornerShape(22.dp)
            )
            .background(searchBackgroundGray)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // 搜索图标
            Icon(
                painter = painterResource(id = R.drawable.ic_topbar_search),
                contentDescription = "搜索",
                modifier = Modifier.size(20.dp),
                tint = textGray
            )

            // weight(1f) gives the input all the row width left after the 20dp icon. Both children
            // are aligned TopStart in this Box, so the placeholder lies exactly over the spot
            // where typed text starts.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // 搜索输入框
                BasicTextField(
                    value = searchText,
                    onValueChange = onSearchTextChange,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        color = textBlack
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            onSearch(searchText)
                        }
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(textBlack)
                )

                // 占位符文本
                if (searchText.isEmpty()) {
                    // This Text is drawn after the field, so it sits on top of it. It appears only
                    // while searchText is empty and disappears as soon as the caller's text gains
                    // one character.
                    Text(
                        text = placeholder,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        color = textGray
                    )
                }
            }
        }
    }
}

/**
 * The empty searchText here shows the placeholder. The onSearchTextChange callback does nothing,
 * so typing in an interactive preview leaves the field unchanged.
 */
@Preview
@Composable
fun SearchBarPreview() {

    ElectricAppTheme{
        SearchBar(
            searchText = "",
            onSearchTextChange = {}
        )
    }


}

/**
 * The text is not empty here, so the placeholder is hidden and the typed text is shown in
 * textBlack.
 */
@Preview
@Composable
fun SearchBarWithTextPreview() {
    ElectricAppTheme {
        SearchBar(
            searchText = "飞利浦剃须刀",
            onSearchTextChange = {}
        )

    }
}
