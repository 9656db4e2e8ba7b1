package com.valnomex.esigna.api.data;

import java.util.Date;

/**clase que guarda informacion sobre las transacciones que se ejecutan en los diferentes daos. se usa para proporcionar informacion debug
 * sobre cada transaccion que se esta ejecutando
 *
 * */
public class TransactionInfo {
    private Long threadId; // identificador del thread que produjo la transaccion
    private String threadName; // nombre del thread, util cuando el id es el mismo para todas las transacciones
    private String trace; // traza donde se ejecuta la transaccion
    private Date init; // momento donde se abrio la transaccion
    private daoGeneric dao; // dao que se esta utilizando para producir la transaccion.

    public TransactionInfo(Long threadId, String threadName, StackTraceElement[] trace, Date init,daoGeneric dao) {
        this.threadId = threadId;
        this.threadName = threadName;
        
        this.trace = "";
        // Element 0 of the trace is skipped, and the rest are joined one frame per line with the
        // final newline removed. An array of zero or one elements leaves trace as "", and a null
        // array throws NullPointerException.
        for (int i = 1; i < trace.length; i++) {
            this.trace += trace[i].toString()+"\n";
        }
        if (!this.trace.equals(""))
            this.trace = this.trace.substring(0,this.trace.length()-1);
        this.init = init;
        this.dao = dao;
    }

    public Long getThreadId() {
        return threadId;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }
    
    public Date getInit() {
        return init;
    }

    public void setInit(Date init) {
        this.init = init;
    }

    public daoGeneric getDao() {
        return dao;
    }

    public void setDao(daoGeneric dao) {
        this.dao = dao;
    }

    
}
