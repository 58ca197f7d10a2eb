/*
 * Holds a fixed composable lambda that stacks four hard-coded MessageItem calls in a top-aligned,
 * start-aligned Column, giving sample entries with differing type codes, read flags and selection
 * flags.
 */
package com.coder.electricapp.components.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

val messageItemLambda: @Composable () -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The only sample with isRead = true; the other three are unread.
        MessageItem(
            type = 1,
            title = "宅家必备，这份安全用电指南请收好",
            content = "购买要选正规渠道的合格产品，使用时，和易燃物......",
            time = "02-16 11:45",
            isRead = true,
            isSelected = true
        )
        // The content is HTML markup joined from string pieces; the doubled backslashes keep
        // literal backslash-r-backslash-n text rather than line breaks.
        MessageItem(
            type = 343,
            title = "企业审核通过",
            content = "<p>&nbsp;</p>\\r\\n" +
                    "<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">&nbsp;企业审核通过</span></p>\\r\\n" +
                    "<p>&nbsp;</p>\\r\\n" +
                    "<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">公司名称</span></p>\\r\\n" +
                    "<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">信用代码</span></p>",
            time = "07-17 17:26",
            isRead = false,
            isSelected = true
        )
        MessageItem(
            type = 2,
            title = "电工审核通过",
            content = "<p>电工审核通过</p>",
            time = "06-10 20:15",
            isRead = false,
            isSelected = true
        )
        // The only sample with isSelected = false, so the set covers both selection values.
        MessageItem(
            type = 3,
            title = "企业审核失败",
            content = "<p><span style=\"box-sizing: border-box; background-color: #ffffff;\">&nbsp;企业申请核...</span></p>",
            time = "07-17 17:25",
            isRead = false,
            isSelected = false
        )
    }
}
