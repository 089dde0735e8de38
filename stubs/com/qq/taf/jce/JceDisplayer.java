// Stand-in for the Tencent TAF/JCE runtime (com.qq.taf.jce): the text dump of a struct used by
// the generated structs' display() ("name: value" lines, one tab per level) and displaySimple()
// (values joined with '|').
package com.qq.taf.jce;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void name(String fieldName) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
    }

    public JceDisplayer display(int i, String fieldName) {
        name(fieldName);
        sb.append(i).append('\n');
        return this;
    }

    public JceDisplayer display(long l, String fieldName) {
        name(fieldName);
        sb.append(l).append('\n');
        return this;
    }

    public JceDisplayer display(String s, String fieldName) {
        name(fieldName);
        sb.append(s).append('\n');
        return this;
    }

    public JceDisplayer display(JceStruct s, String fieldName) {
        name(fieldName);
        if (s == null) {
            sb.append("null\n");
            return this;
        }
        sb.append("{\n");
        s.display(sb, level + 1);
        name(null);
        sb.append("}\n");
        return this;
    }

    public JceDisplayer displaySimple(int i, boolean sep) {
        sb.append(i);
        return sep(sep);
    }

    public JceDisplayer displaySimple(long l, boolean sep) {
        sb.append(l);
        return sep(sep);
    }

    public JceDisplayer displaySimple(String s, boolean sep) {
        sb.append(s);
        return sep(sep);
    }

    public JceDisplayer displaySimple(JceStruct s, boolean sep) {
        sb.append('{');
        if (s != null) {
            s.displaySimple(sb, level + 1);
        }
        sb.append('}');
        return sep(sep);
    }

    private JceDisplayer sep(boolean sep) {
        if (sep) {
            sb.append('|');
        }
        return this;
    }
}
