// Stand-in for the platform: value conversions and comparisons shared by the data core.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDException;

public final class Values {
    private Values() {
    }

    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        } else if (v instanceof Number) {
            return ((Number) v).longValue();
        } else if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        } else if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        } else if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null) {
            return BigDecimal.ZERO;
        } else if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        } else if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        } else if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        } else if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    public static boolean toBool(Object v) {
        if (v == null) {
            return false;
        } else if (v instanceof Boolean) {
            return (Boolean) v;
        } else if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        } else if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            String p = s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(p).parse(s.replace('T', ' '));
        } catch (ParseException e) {
            throw new KDException("not a date: " + s, e);
        }
    }

    public static String toStr(Object v) {
        if (v == null) {
            return null;
        } else if (v instanceof String) {
            return (String) v;
        } else if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        } else if (v instanceof DynamicObject) {
            return toStr(((DynamicObject) v).getPkValue());
        } else if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        } else if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        } else if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        } else if (v instanceof Map) {
            return toStr(((Map<?, ?>) v).get("id"));
        }
        return v.toString();
    }

    /** A comparable form: null, BigDecimal, Date or String (booleans as "1"/"0", objects by pk). */
    public static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return norm(((DynamicObject) v).getPkValue());
        } else if (v instanceof Map && !(v instanceof ILocaleString)) {
            return norm(((Map<?, ?>) v).get("id"));
        } else if (v instanceof Number) {
            return toDecimal(v);
        } else if (v instanceof Date || v == null) {
            return v;
        } else if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        String s = toStr(v);
        return "true".equals(s) ? "1" : "false".equals(s) ? "0" : s;
    }

    /** Compares two values after norm(): numbers by value, dates by time, else as text; null sorts first. */
    public static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            boolean ae = a == null || "".equals(a);
            boolean be = b == null || "".equals(b);
            return ae && be ? 0 : ae ? -1 : 1;
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = num(a);
            BigDecimal y = num(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Date || b instanceof Date) {
            try {
                return toDate(a).compareTo(toDate(b));
            } catch (KDException e) {
                return toStr(a).compareTo(toStr(b));
            }
        }
        return toStr(a).compareTo(toStr(b));
    }

    private static BigDecimal num(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            String s = toStr(v).trim();
            return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** SQL like: % any run, _ one character. */
    public static boolean like(String text, String pattern) {
        if (text == null || pattern == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.DOTALL).matcher(text).matches();
    }
}
