package unnamed

/**
 * Sample values with a sort key, used by the LabelWithSelectableValue previews.
 */
enum class Ordinal(val value: Int) {
    First(1),
    Second(2),
    Third(3),
}
