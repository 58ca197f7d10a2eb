package com.coder.electricapp.components.shop

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.coder.electricapp.R
import com.coder.electricapp.ui.theme.CardBorderGray
import com.coder.electricapp.ui.theme.ElectricAppTheme
import com.coder.electricapp.ui.theme.GreenPrimary
import com.coder.electricapp.ui.theme.ProductCardGreen
import com.coder.electricapp.ui.theme.TextBlack
import com.coder.electricapp.ui.theme.TextGray
import com.coder.electricapp.ui.theme.White

/**
 * 商品卡。支持对接接口（imageUrl 优先）或本地图（imageResource）展示图片。
 * 按钮的加入/移除由上层处理。
 */
@Composable
fun ProductCard(
    product: Product,
    selected: Boolean,
    onToggleSelection: () -> Unit
) {
    // The card has a fixed height of 234.dp. Clip comes before border and background, so the
    // border, the white fill and all children are cut to the same 19.dp rounded corners. Changing
    // the order can let square corners show through.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(234.dp)
            .clip(RoundedCornerShape(19.dp))
            .border(1.dp, CardBorderGray, RoundedCornerShape(19.dp))
            .background(White),
        contentAlignment = Alignment.TopStart
    ) {
        // The column fills the card, minus 15.dp of padding on every side. Because its height is
        // bounded, the weighted Spacer below has a real amount of leftover space to take.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Image container (91.dp height)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(91.dp),
                contentAlignment = Alignment.Center
            ) {
                // Only one of the two branches runs, chosen by whether imageUrl has any
                // characters. For example, "" takes the local-image branch and any non-empty
                // string takes the network branch.
                when {
                    product.imageUrl.isNotEmpty() -> {
                        // Coil loads the URL asynchronously. The placeholder and the error painter
                        // are both img_meter1, so the slot shows the same local picture while
                        // loading and after a failed load, then swaps to the cropped remote image
                        // on success.
                        AsyncImage(
                            model = product.imageUrl,
                            contentDescription = product.name,
                            modifier = Modifier
                                .size(91.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            placeholder = painterResource(R.drawable.img_meter1),
                            error = painterResource(R.drawable.img_meter1),
                            contentScale = ContentScale.Crop
                        )
                    }
                    else -> {
                        // An imageResource of 0 counts as absent, because 0 is never a valid
                        // Android resource id. For example, imageResource = 0 draws img_meter1,
                        // while any other id is drawn as given.
                        Image(
                            painter = painterResource(
                                if (product.imageResource != 0) product.imageResource else R.drawable.img_meter1
                            ),
                            contentDescription = product.name,
                            modifier = Modifier
                                .size(91.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }

            // This gap separates the fixed 91.dp image slot from the text. Together they take
            // 103.dp of the card's inner height before the title starts.
            Spacer(modifier = Modifier.height(12.dp))

            // Title text - 14.sp SemiBold
            Text(
                text = product.name,
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 28.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // Description - 12.sp Normal(Regular)
            Text(
                text = product.description,
                color = TextGray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 17.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // The sold line and its 4.dp spacer appear only for positive values. A saleNumber of 0
            // or below removes both, and the weighted Spacer below absorbs the freed height. For
            // example, saleNumber = 8 renders "已售 8".
            if (product.saleNumber > 0) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "已售 ${product.saleNumber}",
                    color = TextGray,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 15.sp,
                )
            }

            // The weight takes all remaining column height, so the price row always sits at the
            // bottom of the fixed-height card. An optional sold line changes the size of this gap
            // instead of moving the price.
            Spacer(modifier = Modifier.weight(1f))

            // Price with +/- button in a row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Price text with ￥ prefix - price部分 18.sp
                Row(
                    verticalAlignment = Alignment.Bottom
                ) {
                    // The currency sign is smaller than the amount. The enclosing Row aligns both
                    // Texts to the bottom, so the sign sits low beside the larger digits.
                    Text(
                        text = "￥",
                        color = TextBlack,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The price is shown exactly as the string stored on the product, with no
                    // formatting or rounding here.
                    Text(
                        text = product.price,
                        color = TextBlack,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // Right side button (for selection toggle)
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(if (selected) ProductCardGreen else GreenPrimary)
                        .clickable(onClick = onToggleSelection),
                    contentAlignment = Alignment.Center
                ) {
                    // The card keeps no selection state of its own. The caller must change
                    // `selected` inside onToggleSelection, or the glyph and color never flip.
                    // Selected shows "−" on ProductCardGreen; unselected shows "+" on
                    // GreenPrimary.
                    Text(
                        text = if (selected) "−" else "+",
                        color = White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * This preview shows the unselected state on a white background, using the first entry of
 * sampleProducts.
 */
@Preview(backgroundColor = 0xFFFFFFFF, showBackground = true)
@Composable
fun ProductCardPreview() {
    // ElectricAppTheme wraps the card so the preview renders with the app theme.
    ElectricAppTheme {
        ProductCard(
            product = sampleProducts[0],
            selected = false,
            onToggleSelection = {}
        )
    }
}

/**
 * This preview shows the selected state with sampleProducts[1], so the list needs at least two
 * entries for the preview to render.
 */
@Preview(backgroundColor = 0xF79FC0, showBackground = true)
@Composable
fun ProductCardSelectedPreview() {
    // Selected is fixed to true with a no-op callback, so tapping in the preview changes nothing.
    ElectricAppTheme {
        ProductCard(
            product = sampleProducts[1],
            selected = true,
            onToggleSelection = {}
        )
    }
}

/** 仅展示商品卡：无选择/加入按钮，整卡可点击，展示接口/本地图并显示 “已售 X”。 */
@Composable
fun ProductDisplayCard(
    product: Product,
    onClick: () -> Unit = {}
) {
    // The whole card is the click target instead of a button. Clickable comes after clip, so the
    // press ripple is also confined to the rounded shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(234.dp)
            .clip(RoundedCornerShape(19.dp))
            .border(1.dp, CardBorderGray, RoundedCornerShape(19.dp))
            .background(White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // The layout matches ProductCard's column: 15.dp padding and a top-aligned stack. A change
        // to one card's spacing is not reflected in the other.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This is the same 91.dp centered image slot as in ProductCard.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(91.dp),
                contentAlignment = Alignment.Center
            ) {
                // The choice between the URL and the local image repeats ProductCard's rule, so
                // both branches here must be edited together with those above to stay consistent.
                when {
                    // Any non-empty URL is loaded remotely, even when imageResource is also set.
                    product.imageUrl.isNotEmpty() -> {
                        // Loading and failure both fall back to img_meter1, as in ProductCard.
                        AsyncImage(
                            model = product.imageUrl,
                            contentDescription = product.name,
                            modifier = Modifier
                                .size(91.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            placeholder = painterResource(R.drawable.img_meter1),
                            error = painterResource(R.drawable.img_meter1),
                            contentScale = ContentScale.Crop
                        )
                    }
                    else -> {
                        // A zero resource id falls back to img_meter1 here as well.
                        Image(
                            painter = painterResource(
                                if (product.imageResource != 0) product.imageResource else R.drawable.img_meter1
                            ),
                            contentDescription = product.name,
                            modifier = Modifier
                                .size(91.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }

            // This uses the same 12.dp gap as ProductCard, keeping the two cards' text at the same
            // vertical position.
            Spacer(modifier = Modifier.height(12.dp))

            // The title is truncated to one line with an ellipsis, so long names never push the
            // price row.
            Text(
                text = product.name,
                color = TextBlack,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 28.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // The description is limited to a single line in the same way.
            Text(
                text = product.description,
                color = TextGray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 17.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // Only a positive saleNumber adds the sold line; zero or below shows nothing extra.
            if (product.saleNumber > 0) {
                Spacer(modifier = Modifier.height(4.dp))
                // The string is built by interpolation, so any Int, including a very large one, is
                // printed in full without grouping.
                Text(
                    text = "已售 ${product.saleNumber}",
                    color = TextGray,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 15.sp
                )
            }

            // Leftover height goes here, pinning the price to the card bottom.
            Spacer(modifier = Modifier.weight(1f))

            // This card has no toggle button, so the price row does not fill the width; it just
            // wraps its two Texts at the start.
            Row(
                verticalAlignment = Alignment.Bottom
            ) {
                // The currency prefix is the same small bold sign used in ProductCard.
                Text(
                    text = "￥",
                    color = TextBlack,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // The price string is rendered as given.
                Text(
                    text = product.price,
                    color = TextBlack,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * This preview shows the display-only card on white.
 */
@Preview(backgroundColor = 0xFFFFFFFF, showBackground = true)
@Composable
fun ProductDisplayCardPreview() {
    // The preview is wrapped in the app theme.
    ElectricAppTheme {
        // copy(saleNumber = 8) forces the sold line to appear as "已售 8" whatever the sample's own
        // value. Indexing sampleProducts[2] needs at least three entries.
        ProductDisplayCard(
            product = sampleProducts[2].copy(saleNumber = 8),
            onClick = {}
        )
    }
}
