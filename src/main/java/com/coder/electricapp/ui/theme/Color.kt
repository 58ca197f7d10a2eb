/*
 * Defines the app's Compose colors as public top-level constants. Each one is built from a packed
 * 0xAARRGGBB literal, where the top byte is alpha and the other three bytes are red, green and
 * blue. The values hold no state and depend on no call order, and they are read wherever the
 * package is imported. Many names share one value, so editing one never changes its twins.
 * Translucent entries reuse a solid entry's RGB with a smaller alpha byte, and that pairing is
 * kept only by hand.
 */
package com.coder.electricapp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The 80 and 40 trios share base names (Purple, PurpleGrey, Pink) and differ only in RGB. All six
 * are fully opaque, with alpha 0xFF.
 */
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

/**
 * 0xFF20B25D is also the value of RatingDialogSubmitButtonBackground, OrderBannerGreen and
 * ProtectStatusText, so a new shade here must be copied to each of them by hand.
 */
val GreenPrimary = Color(0xFF20B25D)
val TextDarkGray = Color(0xFF3D3D3D)

// 添加项目中使用的颜色
val White = Color(0xFFFFFFFF)
/**
 * SearchBackgroundGray, BackgroundGray, StatisticsDividerColor and IconBadgeBackgroundGray all
 * hold 0xFFF4F4F4.
 */
val SearchBackgroundGray = Color(0xFFF4F4F4)
val SearchBorderGray = Color(0xFFE5E5E5)
val LocationBackgroundGray = Color(0xFFF6F6F6)
val LocationTextGray = Color(0xFF3D3D3D)
val WelcomeTextGray = Color(0xFF7E848D)
val UserNameTextDark = Color(0xFF1E1E2D)
/**
 * Holds the same value as White; both are opaque pure white.
 */
val BackgroundWhite = Color(0xFFFFFFFF)
val BackgroundGray = Color(0xFFF4F4F4)
val CardBorderGray = Color(0xFFF4F5F7)
val CardLabelGray = Color(0xFF999999)
val CardValueDark = Color(0xFF111B35)
val CardDividerGray = Color(0xFFEAEAEA)
val CardValueGray = Color(0xFF333333)
/**
 * In each Flow triple every channel rises from Dark to Medium to Bright. For example, red goes
 * 0x1A, 0x4E, 0x70 in the first triple and 0x30, 0x5A, 0x80 in the second.
 */
val ElectricMeterBackground = Color(0xFF25253D)
val ElectricMeterFlowDark = Color(0xFF1A1A30)
val ElectricMeterFlowMedium = Color(0xFF4E4E9A)
val ElectricMeterFlowBright = Color(0xFF7070C0)
val ElectricMeterFlow2Dark = Color(0xFF303050)
val ElectricMeterFlow2Medium = Color(0xFF5A5A9A)
val ElectricMeterFlow2Bright = Color(0xFF8080C0)
val TextGray = Color(0xFF9291A5)
val BluePrimary = Color(0xFF426BFF)
/**
 * The literal fits in an Int, so Kotlin picks the Color(Int) overload, which reads it as ARGB just
 * like the Long form. Alpha 0x1A is 26, and 26/255 ≈ 0.10, so this is BluePrimary's RGB at about
 * 10% opacity. The Green, Orange and Purple backgrounds below pair with their primaries in the
 * same way.
 */
val BlueBackground = Color(0x1A426BFF)
val GreenBackground = Color(0x1A4B9F47)
val GreenCardPrimary = Color(0xFF4B9F47)
val OrangePrimary = Color(0xFFE6521F)
val OrangeBackground = Color(0x1AE6521F)
val PurplePrimary = Color(0xFF9854FB)
val PurpleBackground = Color(0x1A9854FB)
val TabGray = Color(0xFFA2A2A7)
val BottomSheetBackground = Color(0xFFF9F9F9)
val BottomSheetBorder = Color(0xFFEEEEEE)
val BottomSheetSelectedText = Color(0xFF333333)
val BottomSheetUnselectedText = Color(0xFFAAAAAA)
val BottomSheetDivider = Color(0xFFE0E0E0)
val StatisticsUnitTextColor = Color(0xFF939AA3)
val StatisticsDividerColor = Color(0xFFF4F4F4)
val ToggleTabGreenBackground = Color(0xFFDEF5ED)
val MonthLabelColor = Color(0xFF615E83)
val ElectricityLineColor = Color(0xFF4A3AFF)
val TemperatureLineColor = Color(0xFF23AF92)
val TemperatureGradientColor = Color(0xFF2BC0A1)
val HumidityLineColor = Color(0xFFFF6B00)
val MapServiceTextColor = Color(0xFF001833)
val RoutePointDarkColor = Color(0xFF324A59)
val CircuitInactiveTextColor = Color(0xFF9E9E9E)
val CircuitBorderGray = Color(0xFFE5E5E5)
val CircuitSelectedBackground = Color(0xFFF0F9FF)
val OfflineBackgroundColor = Color(0xFFFFE3E4)
val OfflineTextColor = Color(0xFFF5222D)
val CalendarDateGray = Color(0xFF979797)
val RecordDividerColor = Color(0xFFE5E6EB)
val RecordTextColor = Color(0xFF1D2129)
val LoginAgreementGray = Color(0xFF979797)
val LoginInputBorderGray = Color(0xFFCACACA)
val LoginInputTextDark = Color(0xFF282828)
val LoginDividerGray = Color(0xFFD8D8D8)
val LoginPlaceholderGray = Color(0xFFCACACA)
val LoginStepActiveBlue = Color(0xFF002EA6)
val ChartGridLineColor = Color(0xFFE5E5EF)
val AddressPickerBorderColor = Color(0xFFE5E5E5)
val CalendarWeekDayGray = Color(0xFF8C8F93)
val CalendarDividerGray = Color(0xFFDBDCDD)
val CircuitTimeRangeGray = Color(0xFF999999)
val CircuitIconBackgroundGray = Color(0xFFF5F5F5)
val PreviewBackgroundDark = Color(0xFF333333)
val FormBackgroundGray = Color(0xFFF7F8FA)
val FormLabelGray = Color(0xFF86909C)
val TextBlack = Color(0xFF000000)
val MediaUploadBackgroundGray = Color(0xFFF5F5F5)
val MediaUploadIconGray = Color(0xFF999999)
/**
 * Alpha 0x82 is 130, so RGB 688F8F is drawn at about 51% opacity (130/255).
 */
val ApplicationDialogBackground = Color(0x82688F8F)
val ApplicationDialogTitle = Color(0xFF324A59)
/**
 * Uses ApplicationDialogTitle's RGB 324A59 at alpha 0x80 (128, about 50%). OrderDetailDashedLine
 * further down uses the same RGB at 0x38 (56, about 22%).
 */
val ApplicationDialogSubtitle = Color(0x80324A59)
val ApplicationDialogDivider = Color(0xFFF4F5F7)
val ElectricianCertificateButtonTextGray = Color(0xFFC9CDD4)
val ElectricianWarningBackgroundYellow = Color(0xFFFFF7E8)
val ElectricianWarningTextOrange = Color(0xFFFF7D00)
val ElectricianCardBackground = Color(0x1A5882C1)
/**
 * Start and End share RGB 5882C1 with ElectricianCardBackground, which sits at alpha 0x1A. Alpha
 * drops from 0x7D (125, about 49%) at Start to 0x1C (28, about 11%) at End.
 */
val ElectricianCardBorderStart = Color(0x7D5882C1)
val ElectricianCardBorderEnd = Color(0x1C5882C1)
val AccountCardBackground = Color(0xFFFAFAFE)
val AccountCardBorder = Color(0xFFE7EAEE)
val AccountCardTextDark = Color(0xFF121836)
val OrderBackgroundGray = Color(0xFFF7F8FA)
/**
 * Alpha 0x0C is 12, which is under 5% opacity.
 */
val OrderCardShadowColor = Color(0x0C1A4081)
val OrderStatusOrange = Color(0xFFFF8717)
val OrderStatusBlue = Color(0xFF4A90E2)
val OrderStatusRed = Color(0xFFE74C3C)
val OrderStatusYellow = Color(0xFFF39C12)
val OrderButtonBorderGray = Color(0xFFEBEBEB)
/**
 * Alpha 0x33 is 51, so this is black at 20% opacity.
 */
val RatingDialogBackground = Color(0x33000000)
val RatingDialogPageBackground = Color(0xFFF7F8FA)
val RatingDialogCardBackground = Color(0xFFFFFFFF)
val RatingDialogTitleColor = Color(0xFF000000)
val RatingDialogSubtitleColor = Color(0xFF999999)
val RatingDialogButtonBackground = Color(0xFFF6F6F6)
val RatingDialogButtonTextColor = Color(0xFF000000)
val RatingDialogTextAreaBackground = Color(0xFFF6F6F6)
val RatingDialogSubmitButtonBackground = Color(0xFF20B25D)
val RatingDialogCloseIconColor = Color(0xFF3D3D3D)
val OrderSuccessGreen = Color(0xFF34CC74)
val OrderDetailShadowGray = Color(0x4D707070)
val FaultReportTextDark = Color(0xFF001833)
val FaultReportSelectedGreen = Color(0xFF33C075)
val FaultReportBackgroundGray = Color(0xFFF6F6F6)
val IconBadgeBlue = Color(0xFF386BF6)
val IconBadgeBackgroundGray = Color(0xFFF4F4F4)
val IconBadgeRed = Color(0xFFF53F3F)
val HotServiceTextDark = Color(0xFF3D3D3D)
val HotServiceTitleDark = Color(0xFF333333)
val HotServiceSubtitleGray = Color(0xFF999999)
val HotServiceDividerGray = Color(0xFFE5E5EF)
val StatusLabelPurple = Color(0xFF9C27B0)
val StatusLabelBlue = Color(0xFF2196F3)
val PartsItemBackgroundGray = Color(0xFFF7F8FB)
/**
 * Alpha 0x91 is 145, which gives black at about 57%. PartsQuantityTextGray and
 * FaultPartsOverlayDark hold exactly the same value.
 */
val PartsItemOverlayDark = Color(0x91000000)
val PartsItemTextDark = Color(0xFF001833)
/**
 * Both shadows use RGB C4C4C4. Light has alpha 0x1A (about 10%) and ExtraLight has 0x0A (10/255,
 * about 4%).
 */
val PartsItemShadowLight = Color(0x1AC4C4C4)
val PartsItemShadowExtraLight = Color(0x0AC4C4C4)
val PartsSelectionBorderGray = Color(0xFFE7EAEE)
val PartsSelectionTextGray = Color(0xFF9DA5AF)
val PartsQuantityTextGray = Color(0x91000000)
val ProductCardGreen = Color(0xFF6FCF97)
val MediaUploadBorderGray = Color(0xFFE7EAEE)
val MediaUploadLabelGray = Color(0xFFCACAD4)
val OrderBannerGreen = Color(0xFF20B25D)
val OrderIconGreen = Color(0xFF66D293)
/**
 * Uses OrderIconGreen's RGB at alpha 0x4D, which is 77, or about 30% opacity.
 */
val OrderIconBackground = Color(0x4D66D293)
val Black = Color(0xFF000000)
/**
 * Alpha 0x80 is 128 of 255, which is about 50.2% rather than an exact half.
 */
val BlackTransparent50 = Color(0x80000000)
val Gray75 = Color(0xFF757575)
val RepairStatusCompletedBackground = Color(0xFFDEF5ED)
val RepairStatusCompletedText = Color(0xFF00B565)
val RepairStatusInProgressBackground = Color(0xFFFDD3D6)
val RepairStatusInProgressText = Color(0xFFF5222D)
/**
 * Uses IconBadgeBlue's RGB 386BF6 at alpha 0x33 (20%), while the paired text below uses a
 * different blue, 0066FF.
 */
val RepairStatusOnWayBackground = Color(0x33386BF6)
val RepairStatusOnWayText = Color(0xFF0066FF)
val RepairPartsBackground = Color(0xFFFBF7DB)
val RepairPartsText = Color(0xFFD39E0F)
val RepairWarrantyBackground = Color(0xFFE6D9F9)
val RepairWarrantyText = Color(0xFF8341E0)
val SettingsItemBackground = Color(0xFFF7F8FA)
/**
 * This is the same red F5222D used by OfflineTextColor, RepairStatusInProgressText and
 * ElectricMeterOfflineRed.
 */
val LogoutButtonRed = Color(0xFFF5222D)
val ProtectStatusBackground = Color(0xFFDEF5ED)
val ProtectStatusText = Color(0xFF20B25D)
val DemoLabelBackground = Color(0xFFFBF7DB)
val DemoLabelText = Color(0xFFD39E0F)
val CustomerServiceTextDark = Color(0xFF3D3D3D)
val CustomerServiceTextGray = Color(0xFF999999)
val CustomerServiceExpandedOrange = Color(0xFFFF8717)
val CustomerServiceIconBlack = Color(0xFF000000)
val CustomerServiceDividerGray = Color(0xFFE5E5E5)
val CustomerServiceBackgroundGray = Color(0xFFE5E5E5)
val ChartBlue = Color(0xFF1976D2)
val ChartRed = Color(0xFFD32F2F)
val ChartGreen = Color(0xFF388E3C)
val ChartOrange = Color(0xFFF57C00)
val ChartPurple = Color(0xFF7B1FA2)
val ChartTeal = Color(0xFF00796B)
val ElectricianReviewOrange = Color(0xFFFF9500)
val ElectricianRejectedBackground = Color(0xFFFFEBEE)
val OrderDetailBackgroundGray = Color(0xFFF0F0F0)
val OrderDetailBorderGray = Color(0xFFD8D8D8)
val OrderDetailIconGray = Color(0xFF666666)
val OrderDetailDashedLine = Color(0x38324A59)
val OrderDetailTextDarkBlue = Color(0xFF1E2B62)
val OrderDetailTextDark = Color(0xFF001833)
val OrderDetailBackgroundLight = Color(0xFFF7F8FB)
val OrderDetailBackgroundCard = Color(0xFFF4F5F7)
val OrderDetailTextLightGray = Color(0xFF757575)
val OrderDetailTextBlack = Color(0xFF000000)
/**
 * Holds the same value as OrderDetailShadowGray: 0x4D707070, which is gray 707070 at about 30%
 * opacity.
 */
val OrderDetailDivider = Color(0x4D707070)
val FeedbackInputBorderGray = Color(0xFFE5E5E5)
val FeedbackButtonDisabledGray = Color(0xFFE5E5E5)
val RepairHeaderLightBlue = Color(0xFF4A9EFF)
val RepairHeaderDarkBlue = Color(0xFF1976D2)
val ElectricMeterOnlineGreen = Color(0xFF00D860)
val ElectricMeterOfflineRed = Color(0xFFF5222D)
val FaultPartsTextDark = Color(0xFF001833)
val FaultPartsBackgroundLight = Color(0xFFF5F5F5)
val FaultPartsOverlayDark = Color(0x91000000)
val FaultPartsErrorRed = Color(0xFFFF6B6B)
val FaultPartsBorderLight = Color(0xFFE0E0E0)
/**
 * MessageHtmlTextGray (999999) and MessageContentTextGray (909090) are two distinct grays. Merging
 * them changes one of the two shades.
 */
val MessageHtmlTextGray = Color(0xFF999999)
val ShopPartsBorderGray = Color(0xFFE7EAEE)
val MessageContentTextGray = Color(0xFF909090)
