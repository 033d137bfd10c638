/*
 * Turns a theme attribute into a Compose Dp. getValueFromAttrs asks the current Context theme to
 * resolve the attribute, and getDimension reads the dimension resource it resolves to. When the
 * theme does not define the attribute, getDimension returns the caller's default instead.
 */
@file:JvmName("DimensionsKt")

package se.synenia.media.reader.ui.theme

import android.content.Context
import android.util.TypedValue

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun getDimension(
    attr: Int,
    defaultValue: Dp = 0.dp,
): Dp {
    // Retrieve the current Android Context
    val context = LocalContext.current
    val typedValue = context.getValueFromAttrs(attr)
    return if (typedValue != null) {
        // The dimension is looked up by the resource id the attribute resolved to.
        dimensionResource(id = typedValue.resourceId)
    } else {
        // If the caller passes no default, a missing attribute gives 0.dp.
        defaultValue
    }
}

fun Context.getValueFromAttrs(
    attr: Int,
): TypedValue? {
    // A new TypedValue is made on each call, so no two callers share the same result object.
    val typedValue = TypedValue()
    // Null when the current theme does not define the attribute
    return if (theme.resolveAttribute(attr, typedValue, true)) typedValue else null
}
