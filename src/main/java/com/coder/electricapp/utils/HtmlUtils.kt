/*
 * Turns HTML fragments into single-line plain text with Jsoup, returning an empty string for null
 * or blank input. formatHtmlForDisplay first normalizes line breaks and then joins the text of
 * each paragraph. If anything throws, it falls back to extractTextFromHtml, which in turn falls
 * back to a regex that strips tags.
 */
package com.coder.electricapp.utils

import org.jsoup.Jsoup

/**
 * HTML 处理工具类
 */
object HtmlUtils {
    
    /**
     * 从HTML中提取纯文本内容，移除所有HTML标签和实体
     */
    fun extractTextFromHtml(html: String?): String {
        return if (html.isNullOrBlank()) {
            ""
        } else {
            // The regex fallback strips tags only, so entities such as &amp; are left as written.
            try {
                // 解析HTML并提取纯文本
                val document = Jsoup.parse(html)
                document.text()
            } catch (e: Exception) {
                // 如果解析失败，使用简单的正则表达式移除HTML标签
                html.replace("<[^>]*>".toRegex(), "")
            }
        }
    }
    
    /**
     * 从HTML中按段落提取纯文本内容，并用空格连接成一行
     */
    fun formatHtmlForDisplay(html: String?): String {
        return if (html.isNullOrBlank()) {
            ""
        } else {
            // Literal backslash sequences are replaced before real ones, and two-character forms
            // before one-character forms. This way a written-out "\r\n" becomes one newline
            // instead of a stray "\r" plus a newline.
            try {
                // 首先处理\r\n和\n换行符
                val processedHtml = html
                    .replace("\\r\\n", "\n")  // 处理字符串形式的\r\n
                    .replace("\\n", "\n")     // 处理字符串形式的\n
                    .replace("\r\n", "\n")    // 处理实际的\r\n
                    .replace("\r", "\n")      // 处理单独的\r
                
                // 解析HTML并提取段落内容
                val document = Jsoup.parse(processedHtml)
                val paragraphs = document.select("p")
                val textBuilder = mutableListOf<String>()
                
                // When any <p> exists, only paragraph text is kept and text outside paragraphs is
                // dropped. For example, "<p>A</p><p> </p><p>B</p>" gives "A B", because the blank
                // paragraph is empty after trimming and is skipped.
                if (paragraphs.isNotEmpty()) {
                    for (paragraph in paragraphs) {
                        val paragraphText = paragraph.text().trim()
                        if (paragraphText.isNotEmpty() && paragraphText != " ") {
                            textBuilder.add(paragraphText)
                        }
                    }
                } else {
                    // 如果没有p标签，使用全部文本
                    val allText = document.text().trim()
                    // Without <p> tags, the whole document text becomes the single entry.
                    if (allText.isNotEmpty()) {
                        textBuilder.add(allText)
                    }
                }
                
                // 用空格连接所有段落，并清理多余的空格
                textBuilder.joinToString(" ")
                    .replace("\\s+".toRegex(), " ")  // 将多个空白替换为一个空格
                    .replace("&nbsp;", " ")  // 处理&nbsp;实体
                    .trim()
            } catch (e: Exception) {
                // 如果解析失败，退回到纯文本提取
                extractTextFromHtml(html)
            }
        }
    }
}
