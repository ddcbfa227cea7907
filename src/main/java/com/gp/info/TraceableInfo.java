package com.gp.info;

/**
 * An info bean that carries the trace code of the column Identifier.TRC_COLUMN names.
 */
public class TraceableInfo extends PlainInfo {

    private static final long serialVersionUID = 1L;

    private String traceCode;

    public String getTraceCode() {
        return traceCode;
    }

    public void setTraceCode(String traceCode) {
        this.traceCode = traceCode;
    }
}
