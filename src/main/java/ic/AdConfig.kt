package ic

/** The ad library's config: the percent splits for the native ad's template and click area. */
object AdConfig {
    /** Percent of native ads in the top scenario that take the centered template. */
    var centerTemplatePercent = 50
    /** Percent of native ads whose whole area is clickable, not just the button. */
    var wholeAdClickPercent = 50
}
