/*
 * Checks that SpannableBuilder.subSequence keeps a span that starts before the cut. Bold covers
 * 0..5 of "hello world"; the range 2..8 gives "llo wo", and the span is clipped to 0..3, which is
 * its original 2..5 shifted left by 2.
 */
package spannable

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpannableBuilderTest {
    @Test
    fun subSequenceCutsASpanThatBeganBeforeTheRange() {
        val bold = StyleSpan(1)
        val builder = SpannableBuilder()
        builder.append(SpannableString("hello").apply { setSpan(bold, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) })
        builder.append(" world")
        val part = builder.subSequence(2, 8) as Spanned
        assertEquals("llo wo", part.toString())
        assertEquals(0, part.getSpanStart(bold))
        assertEquals(3, part.getSpanEnd(bold))
    }
}
