/*
 * Builds plain text in a StringBuilder and records spans separately as SpanEntry records on a
 * stack, using absolute offsets into that text. Appending a Spanned first copies its spans,
 * shifted by the current length, and then adds its characters; addSpan pushes explicit spans and
 * unrolls arrays of them. subSequence rebuilds a SpannableStringBuilder from the requested text
 * and from the recorded spans that touch that range, clipping them, and returns plain text when no
 * span applies. appendChar and append(char) add characters without spans.
 */
package spannable;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An appendable character sequence that keeps the spans of the text appended to it.
 */
public final class SpannableBuilder
    implements Appendable,
        CharSequence {
  /**
   * A null span is ignored, and an array is flattened recursively. Start and end are used as
   * absolute builder offsets, and the entry is always flagged SPAN_EXCLUSIVE_EXCLUSIVE.
   */
  public static void addSpan(SpannableBuilder builder, Object span, int start, int end) {
    if (span != null) {
      if (span.getClass().isArray()) {
        for (Object obj : (Object[]) span) {
          addSpan(builder, obj, start, end);
        }
      } else {
        builder.spanStack.push(
            new SpanEntry(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
      }
    }
  }

  /**
   * Marker type: copySpans checks for it and pushes its spans in reverse array order.
   */
  public static final class ReversedSpannable
      extends SpannableStringBuilder {

    public ReversedSpannable(StringBuilder cs) {
      super(cs);
    }
  }

  public static final class SpanEntry {

    public final Object span;

    public final int start;

    public final int end;

    public final int flags;

    public SpanEntry(Object span, int start, int end, int flags) {
      this.span = span;
      this.start = start;
      this.end = end;
      this.flags = flags;
    }
  }

  /**
   * push adds at the head, so the newest entry comes first; subSequence walks the stack oldest
   * first.
   */
  public final ArrayDeque<SpanEntry> spanStack;

  public final StringBuilder text;

  @Override
  public Appendable append(CharSequence charSequence) {
    // Spans are copied before the text is added, so the offset equals where the new text starts:
    // at length 5, a span 0..3 becomes 5..8.
    copySpans(this.length(), charSequence);
    this.text.append(charSequence);
  
    return this;
  }

  @Override
  public Appendable append(char c) {
    this.text.append(c);
    
    return this;
  }

  @Override
  public Appendable append(CharSequence charSequence, int i, int i1) {
    // The slice is taken first, so span offsets are relative to what is actually appended.
    CharSequence charSequence2 = charSequence.subSequence(i, i1);
    copySpans(this.length(), charSequence2);
    this.text.append(charSequence2);
    
    return this;
  }

  public SpannableBuilder() {
    this.spanStack = new ArrayDeque<>(8);
    this.text = new StringBuilder("");
    copySpans(0, "");
  }

  public void appendChar(char c) {
    this.text.append(c);
  }

  public void copySpans(int offset, CharSequence source) {
    if (source instanceof Spanned) {
      Spanned spanned = (Spanned) source;
      boolean reversed = spanned instanceof ReversedSpannable;
      Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
      // A null span array counts as empty.
      int length = spans != null ? spans.length : 0;
      if (length > 0) {
        ArrayDeque<SpanEntry> stack = this.spanStack;
        // Spans of a reversed spannable are pushed in reverse order
        if (reversed) {
          while (true) {
            // Pre-decrementing makes the first index read the last valid one, and the loop stops
            // after index 0.
            int last = --length;
            if (last < 0) {
              break;
            }

            Object spanObject = spans[length];

            int spanStart = spanned.getSpanStart(spanObject) + offset;
            int spanEnd = spanned.getSpanEnd(spanObject) + offset;
            int spanFlags = spanned.getSpanFlags(spanObject);

            stack.push(
                new SpanEntry(spanObject, spanStart, spanEnd, spanFlags));
          }
        } else {
          for (int index = 0; index < length; ++index) {
            Object spanObject = spans[index];
            int spanStart = spanned.getSpanStart(spanObject) + offset;
            int spanEnd = spanned.getSpanEnd(spanObject) + offset;
            int spanFlags = spanned.getSpanFlags(spanObject);

            stack.push(
                new SpanEntry(spanObject, spanStart, spanEnd, spanFlags));
          }
        }
      }
    }
  }

  @Override
  public char charAt(int i) {
    
    return this.text.charAt(i);
  }

  @Override
  public int length() {
    
    return this.text.length();
  }


  @Override
  public CharSequence subSequence(int start, int end) {
    int length = this.length();

    List<SpanEntry> spansToApply;
    // A range that is empty or out of bounds skips the span work; text.subSequence then returns ""
    // for start == end and throws for out-of-bounds indices.
    boolean isValidRange = end > start && start >= 0 && end <= length;

    if (!isValidRange) {
      spansToApply = Collections.emptyList();
    } else {
      List<SpanEntry> spansToApplyPartial;
      ArrayDeque<SpanEntry> spanStack = this.spanStack;
      boolean allSpans = (start == 0) && (end == length);

      if (allSpans) {
        // The whole range keeps every entry, and reversing the copy restores insertion order.
        spansToApplyPartial = new ArrayList<SpanEntry>(spanStack);
        Collections.reverse(spansToApplyPartial);
      } else {
        spansToApplyPartial = new ArrayList<SpanEntry>(0);
        Iterator<SpanEntry> iterator = spanStack.descendingIterator();
        while (iterator.hasNext()) {
          SpanEntry span = iterator.next();
          // An entry overlaps when it starts inside the range, ends inside it, or covers it
          // entirely. For range 2..5, a span 0..3 qualifies because it ends at 3, while a span
          // 5..7 does not.
          boolean applySpan = (span.start >= start && span.start < end) || ((span.end <= end && span.end > start) || (span.start < start && span.end > end));
          if (applySpan) {
            spansToApplyPartial.add(span);
          }
        }
      }

      spansToApply = Collections.unmodifiableList(spansToApplyPartial);
    }

    // reduce runs sequentially here, so the combiner is never used, and every step mutates the
    // same builder. Later spans are set after earlier ones.
    return spansToApply.isEmpty() ? text.subSequence(start, end) :
            spansToApply.stream().reduce(
            new SpannableStringBuilder(text.subSequence(start, end)),
            (sb, span) -> {
              // Shifts each span into the slice and clips it; for range 2..5, a span 0..3 becomes
              // 0..1.
              int spanStart = Math.max(0, span.start - start);
              int spanEnd = Math.min(sb.length(), span.end - start);
              sb.setSpan(span.span, spanStart, spanEnd, span.flags);
              return sb;
            },
            (sb1, sb2) -> sb1
    );
  }

  @Override
  public String toString() {
    // Returns the characters only, without any spans.
    return text.toString();
  }
}
