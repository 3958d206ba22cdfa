// Stand-in for the platform: in-memory data sets (build rows, filter them with an expression text).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.host.Values;

public class Algo {
    public static Algo create(String name) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(final RowMeta rowMeta) {
        final List<Object[]> rows = new ArrayList<>();
        return new DataSetBuilder() {
            public DataSetBuilder append(Object... values) {
                rows.add(values.clone());
                return this;
            }

            public DataSet build() {
                return new MemDataSet(rowMeta, rows);
            }
        };
    }

    interface Cond {
        boolean eval(Object[] row);
    }

    interface Operand {
        Object value(Object[] row);
    }

    static class MemDataSet implements DataSet {
        private final RowMeta meta;
        private final List<Object[]> rows;

        MemDataSet(RowMeta meta, List<Object[]> rows) {
            this.meta = meta;
            this.rows = rows;
        }

        public DataSet filter(String expression) {
            Parser p = new Parser(meta, expression);
            Cond c = p.or();
            p.expectEnd();
            List<Object[]> kept = new ArrayList<>();
            for (Object[] r : rows) {
                if (c.eval(r)) {
                    kept.add(r);
                }
            }
            return new MemDataSet(meta, kept);
        }

        public void close() {
            rows.clear();
        }

        /**
         * Rows here can be iterated any number of times, unlike the platform's DataSet, which can
         * be traversed only once.
         */
        public Iterator<Row> iterator() {
            final Iterator<Object[]> it = rows.iterator();
            return new Iterator<Row>() {
                public boolean hasNext() {
                    return it.hasNext();
                }

                public Row next() {
                    final Object[] r = it.next();
                    return new Row() {
                        public Object get(String field) {
                            return r[meta.getFieldIndex(field)];
                        }

                        public String getString(String field) {
                            return Values.toStr(get(field));
                        }
                    };
                }
            };
        }
    }

    /** Recursive-descent parser of the filter text. */
    static class Parser {
        private final RowMeta meta;
        private final List<String> tokens = new ArrayList<>();
        private int pos;

        Parser(RowMeta meta, String text) {
            this.meta = meta;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                int j = i + 1;
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                } else if (c == '\'') {
                    StringBuilder sb = new StringBuilder("'");
                    while (j < text.length()) {
                        if (text.charAt(j) == '\'') {
                            if (j + 1 < text.length() && text.charAt(j + 1) == '\'') {
                                sb.append('\'');
                                j += 2;
                                continue;
                            }
                            j++;
                            break;
                        }
                        sb.append(text.charAt(j++));
                    }
                    tokens.add(sb.toString());
                    i = j;
                    continue;
                } else if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                    while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || "_.".indexOf(text.charAt(j)) >= 0)) {
                        j++;
                    }
                } else if ((c == '!' || c == '<' || c == '>') && j < text.length() && (text.charAt(j) == '=' || (c == '<' && text.charAt(j) == '>'))) {
                    j++;
                }
                tokens.add(text.substring(i, j));
                i = j;
            }
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private boolean accept(String kw) {
            if (peek().equalsIgnoreCase(kw)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String kw) {
            if (!accept(kw)) {
                throw new IllegalArgumentException("expected " + kw + " at token " + pos + " of " + tokens);
            }
        }

        void expectEnd() {
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("unexpected " + peek() + " in " + tokens);
            }
        }

        Cond or() {
            Cond c = and();
            while (accept("or")) {
                final Cond a = c;
                final Cond b = and();
                c = r -> a.eval(r) || b.eval(r);
            }
            return c;
        }

        private Cond and() {
            Cond c = unary();
            while (accept("and")) {
                final Cond a = c;
                final Cond b = unary();
                c = r -> a.eval(r) && b.eval(r);
            }
            return c;
        }

        private Cond unary() {
            if (accept("not")) {
                final Cond c = unary();
                return r -> !c.eval(r);
            }
            if (accept("(")) {
                Cond c = or();
                expect(")");
                return c;
            }
            final Operand left = operand();
            boolean not = accept("not");
            if (accept("in")) {
                expect("(");
                final List<Operand> list = new ArrayList<>();
                do {
                    list.add(operand());
                } while (accept(","));
                expect(")");
                final boolean neg = not;
                return r -> {
                    Object v = left.value(r);
                    for (Operand o : list) {
                        if (Values.compare(v, o.value(r)) == 0) {
                            return !neg;
                        }
                    }
                    return neg;
                };
            }
            if (accept("like")) {
                final Operand right = operand();
                final boolean neg = not;
                return r -> Values.like(Values.toStr(left.value(r)), Values.toStr(right.value(r))) != neg;
            }
            if (accept("is")) {
                final boolean neg = accept("not");
                expect("null");
                return r -> (left.value(r) == null) != neg;
            }
            final String op = peek();
            pos++;
            final Operand right = operand();
            return r -> {
                Object a = left.value(r);
                Object b = right.value(r);
                int cmp = Values.compare(a, b);
                switch (op) {
                    case "=":
                        return cmp == 0;
                    case "!=":
                    case "<>":
                        return cmp != 0;
                    case ">":
                        return a != null && cmp > 0;
                    case ">=":
                        return a != null && cmp >= 0;
                    case "<":
                        return a != null && cmp < 0;
                    case "<=":
                        return a != null && cmp <= 0;
                    default:
                        throw new IllegalArgumentException("unsupported operator " + op);
                }
            };
        }

        private Operand operand() {
            final String t = peek();
            pos++;
            if (t.startsWith("'")) {
                final String s = t.substring(1);
                return r -> s;
            } else if (t.equalsIgnoreCase("null")) {
                return r -> null;
            } else if (!t.isEmpty() && (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-')) {
                final BigDecimal n = new BigDecimal(t);
                return r -> n;
            }
            final int idx = meta.getFieldIndex(t);
            return r -> r[idx];
        }
    }
}
