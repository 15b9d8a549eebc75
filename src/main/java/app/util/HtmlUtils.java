/*
 * Builds HTML fragments such as bold, italic, headings, divs, images and breaks into
 * StringBuilders, with a plain-text fallback for callers that cannot use markup. The wrapping
 * helpers all go through appendWrapped, which either puts open and close tags around the content
 * or replaces the tags with runs of newlines. CssClass and openTag supply the class attribute and
 * the opening tag text.
 */
package app.util;

import java.util.Arrays;
import java.util.List;

import capture.PageCaptureFactory;

public final class HtmlUtils {
	public static final PageCaptureFactory DEFAULT_STYLE = PageCaptureFactory.IMAGE_TAG_FACTORY;

	public static final class CssClass {
		public final List<String> classNames;
		public CssClass(String... classNames) {
			this.classNames = Arrays.asList(classNames);
		}

		/**
		 * Returns null when there are no names, so callers can leave the attribute out; otherwise
		 * names are joined by single spaces, e.g. CssClass("a", "b") gives class="a b". A null
		 * cssClass throws.
		 */
		public static String toAttribute(CssClass cssClass) {
			String ret = null;
			if (!cssClass.classNames.isEmpty()) {
				final StringBuilder builder = new StringBuilder("class=\"");
				final int size = cssClass.classNames.size();
				for (int index = 0; index < size; index++) {
					final String className = cssClass.classNames.get(index);
					builder.append(className);

					// Not the last item
					if (index < size - 1) {
						builder.append(' ');
					}
				}

				ret = builder.append('"').toString();
			}

			return ret;
		}
	}

	/**
	 * With allowHtmlTags the tags surround the content and both break counts are ignored; without
	 * it the tags are dropped and the counts become newline runs, e.g. counts 1 and 2 turn "T"
	 * into "\nT\n\n".
	 */
	public static void appendWrapped(StringBuilder builder, String content, String openTag, String closeTag, int leadingBreakCount, int trailingBreakCount, boolean allowHtmlTags) {
		if (allowHtmlTags) {
			builder.append(openTag);
		} else {
			for (int index = 0; index < leadingBreakCount; index++) {
				builder.append("\n");
			}
		}
		builder.append(content);
		if (allowHtmlTags) {
			builder.append(closeTag);
		} else {
			for (int index = 0; index < trailingBreakCount; index++) {
				builder.append("\n");
			}
		}
	}

	public static String wrapBold(String input, boolean allowHtmlTags) {
		StringBuilder builder = new StringBuilder(input.length() + 10);
		appendBold(builder, input, allowHtmlTags);

		return builder.toString();
	}

	public static String wrapDiv(String input, CssClass cssClass) {
		final String classes = CssClass.toAttribute(cssClass);

		final StringBuilder builder = new StringBuilder(input.length() + 10);
		// allowHtmlTags is fixed to true, so the trailing break count of 1 never takes effect
		// here.
		appendWrapped(builder, input, openTag("<div", classes), "</div>", 0, 1, true);

		return builder.toString();
	}

	public static void appendDiv(StringBuilder builder, String input, CssClass cssClass) {
		final String classes = CssClass.toAttribute(cssClass);

		appendWrapped(builder, input, openTag("<div", classes), "</div>", 0, 1, true);
	}

	private static String buildImageTag(String source, CssClass cssClass) {
		final String classes = CssClass.toAttribute(cssClass);
		// A null attribute is swapped for an empty string before it is appended.
		return ApiMapping.newBuilder("<img src=\"", source, "\" ").append(classes != null ? classes : "").append("/>").toString();
	}

	/**
	 * tag is passed without its closing '>', e.g. openTag("<div", "class=\"x\"") gives <div
	 * class="x">, and null tokens gives <div>.
	 */
	public static String openTag(String tag, String tokens) {
		final StringBuilder builder = new StringBuilder(10);
        builder.append(tag);
        if (tokens != null) {
            builder.append(" ").append(tokens);
        }
        builder.append(">");

        return builder.toString();
	}

	public static String imageTag(String source, CssClass cssClass) {
        return buildImageTag(source, cssClass);
    }

	public static void appendBold(StringBuilder builder, String input, boolean allowHtmlTags) {
		appendWrapped(builder, input, "<b>", "</b>", 0, 0, allowHtmlTags);
	}

	/**
	 * Always HTML, unlike appendHeading3, so the break counts of 1 and 2 are never used.
	 */
	public static void appendHeading2(StringBuilder builder, String input) {
		appendWrapped(builder, input, "<h2>", "</h2>", 1, 2, true);
	}

	public static void appendHeading3(StringBuilder builder, String input, boolean allowHtmlTags) {
		appendWrapped(builder, input, "<h3>", "</h3>", 1, 2, allowHtmlTags);
	}

	public static void appendItalic(StringBuilder builder, String input, boolean allowHtmlTags) {
		appendWrapped(builder, input, "<i>", "</i>", 0, 0, allowHtmlTags);
	}

	public static void appendBreak(StringBuilder builder, boolean allowHtmlTags) {
		builder.append(allowHtmlTags ? "<br/>" : "\n");
	}
}
