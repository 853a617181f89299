/*
 * Turns plain text into a Text whose web addresses are tappable URL links. findLinks scans the
 * string with Android's WEB_URL pattern and records each match's URL and its start and end
 * offsets. LinkifyText appends the text unchanged and attaches a LinkAnnotation.Url over each
 * range, underlined in the primary colour.
 */
package com.weldato.hourglasstime.ui.utils

import android.util.Patterns
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration

/**
 * Shows [text] with its web addresses as links that open in the browser.
 */
@Composable
fun LinkifyText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
) {
    // The text is scanned again only when it changes. The offsets index into the same string
    // appended below, so every range stays in bounds.
    val links = remember(text) { findLinks(text) }
    val linkStyles = TextLinkStyles(
        SpanStyle(color = MaterialTheme.colorScheme.primary, textDecoration = TextDecoration.Underline)
    )
    val annotated = buildAnnotatedString {
        append(text)
        links.forEach { addLink(LinkAnnotation.Url(it.url, linkStyles), it.start, it.end) }
    }
    Text(text = annotated, modifier = modifier, style = style)
}

/**
 * Addresses written without a scheme get https://.
 */
internal fun findLinks(text: String): List<LinkInfo> {
    val matcher = Patterns.WEB_URL.matcher(text)
    val links = mutableListOf<LinkInfo>()
    while (matcher.find()) {
        val found = matcher.group()
        val url = if (found.contains("://")) found else "https://$found"
        links.add(LinkInfo(url, matcher.start(), matcher.end()))
    }
    return links
}
