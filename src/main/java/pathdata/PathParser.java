/*
 * Reads SVG path data one character at a time from input, keeping a one-character lookahead in
 * current. parse picks each command letter, or repeats the last one when bare numbers follow.
 * command reads the arguments with number() and moves the pen (x, y); relative commands add the
 * pen position to each argument. The curve helpers emit line segments and record the last control
 * point, which the smooth commands S and T reflect. handler and input must be set before parse.
 * Malformed data throws IllegalArgumentException through error.
 */
package pathdata;

/**
 * Parser of SVG path data (M, L, H, V, C, S, Q, T and Z, absolute or relative). Curves are
 * flattened into CURVE_STEPS line segments; the handler receives absolute points only.
 */
public final class PathParser {
    public static final int CURVE_STEPS = 8;

    public PathHandler handler;
    public PathSource input;

    /**
     * -1 before parsing and at end of input; otherwise the next unconsumed character.
     */
    private int current = -1;
    /**
     * Pen position, start of the current subpath (restored by Z), and the last curve control
     * point.
     */
    private float x, y, startX, startY, lastCtrlX, lastCtrlY;
    private char lastCommand;

    public void parse() {
        // Primes the lookahead before the first command.
        current = input.read();
        skipSeparators();
        while (current != -1) {
            char command = (char) current;
            if (Character.isLetter(command)) {
                current = input.read();
            } else if (lastCommand != 0 && lastCommand != 'Z' && lastCommand != 'z') {
                // Numbers after a command repeat it; after a moveto they are linetos.
                command = lastCommand == 'M' ? 'L' : lastCommand == 'm' ? 'l' : lastCommand;
            } else {
                // Reached for numbers at the very start or right after Z, e.g. "10 20" or "M0 0 Z
                // 5 5".
                error("Unexpected character '" + command + "' in path data");
                return;
            }
            if (!command(command)) return;
            // Stored after the M-to-L mapping, so in "M0 0 10 10 20 20" both pairs after the first
            // are linetos.
            lastCommand = command;
            skipSeparators();
        }
    }

    public void error(String message) {
        throw new IllegalArgumentException(message);
    }

    private boolean command(char command) {
        boolean rel = Character.isLowerCase(command);
        // Origin for relative arguments, captured once per command: "l 5 0" from pen (10, 10)
        // draws to (15, 10).
        float ox = rel ? x : 0f, oy = rel ? y : 0f;
        switch (Character.toUpperCase(command)) {
            case 'M':
                x = ox + number(); y = oy + number();
                startX = x; startY = y;
                handler.moveTo(x, y);
                break;
            case 'L':
                x = ox + number(); y = oy + number();
                handler.lineTo(x, y);
                break;
            case 'H':
                x = ox + number();
                handler.lineTo(x, y);
                break;
            case 'V':
                y = oy + number();
                handler.lineTo(x, y);
                break;
            case 'Z':
                handler.closePath();
                // After Z the pen is back at the subpath start, so a following relative command
                // measures from there.
                x = startX; y = startY;
                break;
            case 'C': {
                // All control points and the end are offset from the same start pen, as SVG
                // requires for relative curves.
                float x1 = ox + number(), y1 = oy + number(), x2 = ox + number(), y2 = oy + number();
                cubic(x1, y1, x2, y2, ox + number(), oy + number());
                break;
            }
            case 'S': {
                // After a cubic, the first control reflects the last one about the pen: last
                // control (8, 4) and pen (10, 5) give (12, 6). Otherwise the first control is the
                // pen itself.
                boolean smooth = "CcSs".indexOf(lastCommand) >= 0;
                float x1 = smooth ? 2 * x - lastCtrlX : x, y1 = smooth ? 2 * y - lastCtrlY : y;
                float x2 = ox + number(), y2 = oy + number();
                cubic(x1, y1, x2, y2, ox + number(), oy + number());
                break;
            }
            case 'Q': {
                float x1 = ox + number(), y1 = oy + number();
                quad(x1, y1, ox + number(), oy + number());
                break;
            }
            case 'T': {
                // Same rule as S for quadratics; the control a T computes is recorded by quad, so
                // chained Ts keep reflecting.
                boolean smooth = "QqTt".indexOf(lastCommand) >= 0;
                quad(smooth ? 2 * x - lastCtrlX : x, smooth ? 2 * y - lastCtrlY : y, ox + number(), oy + number());
                break;
            }
            default:
                error("Unsupported path command '" + command + "'");
                return false;
        }
        return true;
    }

    private void cubic(float x1, float y1, float x2, float y2, float ex, float ey) {
        float sx = x, sy = y;
        for (int i = 1; i <= CURVE_STEPS; i++) {
            float t = (float) i / CURVE_STEPS, u = 1f - t;
            // Cubic Bernstein weights. They sum to 1, and at t = 1 only d is 1, so the last
            // segment ends on the end point. Starting at i = 1 keeps the start point from being
            // repeated.
            float a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
            handler.lineTo(a * sx + b * x1 + c * x2 + d * ex, a * sy + b * y1 + c * y2 + d * ey);
        }
        lastCtrlX = x2; lastCtrlY = y2;
        x = ex; y = ey;
    }

    private void quad(float x1, float y1, float ex, float ey) {
        float sx = x, sy = y;
        for (int i = 1; i <= CURVE_STEPS; i++) {
            float t = (float) i / CURVE_STEPS, u = 1f - t;
            // Quadratic Bernstein weights, used the same way as in cubic.
            handler.lineTo(u * u * sx + 2 * u * t * x1 + t * t * ex, u * u * sy + 2 * u * t * y1 + t * t * ey);
        }
        lastCtrlX = x1; lastCtrlY = y1;
        x = ex; y = ey;
    }

    private void skipSeparators() {
        // Only space, comma, tab, newline and carriage return count as separators.
        while (current == ' ' || current == ',' || current == '\t' || current == '\n' || current == '\r') {
            current = input.read();
        }
    }

    /**
     * Reads an optional sign, digits with at most one dot, and an optional exponent with its own
     * sign, e.g. "-1.5e-3". "1.5.2" yields 1.5 and leaves ".2" as the next number.
     */
    private float number() {
        skipSeparators();
        StringBuilder sb = new StringBuilder();
        if (current == '-' || current == '+') {
            sb.append((char) current);
            current = input.read();
        }
        boolean dot = false, exp = false;
        while (current != -1) {
            char c = (char) current;
            if (Character.isDigit(c)) {
                sb.append(c);
            } else if (c == '.' && !dot && !exp) {
                dot = true;
                sb.append(c);
            } else if ((c == 'e' || c == 'E') && !exp && sb.length() > 0) {
                exp = true;
                sb.append(c);
                current = input.read();
                // A sign after the exponent falls through to the shared read below; otherwise
                // continue re-examines the character just read.
                if (current == '-' || current == '+') sb.append((char) current);
                else continue;
            } else {
                break;
            }
            current = input.read();
        }
        // A lone "." passes this check, and Float.parseFloat then throws NumberFormatException,
        // itself an IllegalArgumentException.
        if (sb.length() == 0 || sb.toString().equals("-") || sb.toString().equals("+")) {
            error("Number expected in path data");
        }
        return Float.parseFloat(sb.toString());
    }
}
