package com.valnomex.esigna.api.test;

import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Timer;

/**
 * Entrena cualquier aplicación con las peticiones que se deseen a través de un funcionamiento tipo MainThread.
 * <br><br>
 * Para probar una aplicación, debemos crear un objeto que herede de TesterThread, indicando las acciones a
 * ejecutar en cada una de las peticiones o hilos.
 * <br><br>
 * Para lanzar la prueba se llama a init indicando cual es la clase que contiene las acciones del test
 * (la que hereda de TesterThread). El intervalo de peticiones, el numero de peticiones simultaneas y el
 * periodo de tiempo en el que se lanzaran las peticiones se configuran con processInputArguments.
 */

public class TesterMain {
	private static final LogToolbox log =LogToolbox.createLogInstance(TesterMain.class.getName());
    private Timer timer;
    /**
     * Static, so the elapsed-time count is shared by every TesterMain in the JVM and is never
     * reset between runs.
     */
    static int llevamos = 0;
    static int frecuencia=1000;
    static int periodo=5000;
    static int simultaneas=1;
    int ultimo=0;
    int num=0;
    Class testerTh;
    Constructor c;
    Object[] params;
    long tiempo1;
    long tiempo2;
    
    /**
     * 
     * @param tth String con el nombre de la clase que contiene el test.
     * @param paramTypes Clases de los parámetros del constructor
     * @param paramValues Objetos de los parámetros del constructor
     */
    public void init(String tth, Class[] paramTypes, Object[] paramValues){
    	
    	// One test thread is started right away. The timer adds every later batch, so the first
    	// request goes out before the first tick.
    	try {
			params = paramValues;
			testerTh = Class.forName(tth);
			if (paramTypes!=null){
				// The constructor is kept in c only when paramTypes is given. The timer listener
				// then reuses it with params; otherwise it uses the no-argument constructor.
				c = testerTh.getConstructor(paramTypes);
				((TesterThread)c.newInstance(paramValues)).start();
			}else{
				((TesterThread)testerTh.newInstance()).start();
			}
	        configureTimer();
	        // Se muestra y se oculta un Frame auxiliar.
	        Frame dummy = new Frame();
	        // The frame is hidden but never disposed, which keeps the AWT event thread alive. The
	        // Swing Timer's own thread would not keep the JVM running.
	        dummy.setVisible(true);
	        dummy.setVisible(false);
	        tiempo1=System.currentTimeMillis();
		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		}
    }

    protected void processInputArguments(String[] args){
        String operation="";
        String value="";
        if(args.length>0){
            // Arguments are read as "-name value" pairs. A trailing flag with no value is
            // skipped, and a value that is not a number makes parseInt throw.
            for (int i=0; i<args.length ; i+=2){
                if(args[i].startsWith("-")){
                    operation=args[i].substring(1).toLowerCase();
                    if(i+1<args.length && !args[i+1].startsWith("-")){
                        value=args[i+1];
                        int val=Integer.parseInt(value);
                        if(operation.toLowerCase().equals("periodo")){
                            setTestPeriod(val);
                        }else if(operation.toLowerCase().equals("frecuencia")){
                            setTestFrequency(val);
                        }else if(operation.toLowerCase().equals("simultaneas")){
                            setSimultaneusRequests(val);
                        }
                    }else{
                        // A flag followed by another flag has no value. Stepping back one makes
                        // the loop advance by only one, so the next flag is still read.
                        i--;
                    }
                }
            }
        }
    }
    
    protected void setTestPeriod(int period){
        this.periodo=period;
    }

    protected void setTestFrequency(int freq){
        this.frecuencia=freq;
    }

    protected void setSimultaneusRequests(int num){
        this.simultaneas=num;
    }

    private void configureTimer() {
          if (log.isDebugEnabled()) {
              log.debug(simultaneas + " peticiones simultaneas cada " + frecuencia + " ms." +
            		   " durante " + periodo + " ms.");
          }
          this.timer = new Timer(this.frecuencia, new TimerListener());
          this.timer.start();
    }

    class TimerListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {

            // Example: frecuencia 1000 and periodo 5000 give four launching ticks. The fifth tick
            // reaches 5000, so the run sends 1 + 4*simultaneas requests.
            llevamos += frecuencia;
            if(llevamos >= periodo){
                // After the period, each tick only waits until no test thread is still running.
                // The results are computed once.
                if(TesterThread.threads>0){
                    if(TesterThread.threads!=ultimo){
                    	ultimo=TesterThread.threads;
                    }
                }else{
					timer.stop();
					tiempo2=System.currentTimeMillis();
					long mas=0;
					// Starts far above any real duration, so the first recorded time replaces it.
					long menos=10000000;
					long actual=0;
					long total=0;
					int i;
					for(i=0; i<TesterThread.tiempos.size(); i++){
						actual=((Long)TesterThread.tiempos.get(i)).longValue();
						if(mas < actual){
							mas=actual;
						}
						if(menos > actual){
							menos=actual;
						}
						total=total+actual;
					}
					if (log.isDebugEnabled()) {
						log.debug("RESULTADOS:");
						log.debug("Peticiones lanzadas: " + (i) + " ms.");
						log.debug("Respuesta más rápida: " + menos + " ms.");
						log.debug("Tiempo medio de respuesta: " + (total/i) + " ms.");
						log.debug("Respuesta más lenta: " + mas);
						log.debug("Tiempo total de la prueba: " + (tiempo2-tiempo1) + " ms.");
						// Requests per second, e.g. 9 requests in 4500 ms give 2.0.
						log.debug("Rendimiento medio: " + (((long)i)/((tiempo2-tiempo1)/1000.0)) + " Peticiones/segundo");
					}
                }
            }else{
            	 for (int i=0; i<simultaneas; i++) {
					try {
						if (c!=null){
							((TesterThread)c.newInstance(params)).start();
						}else{
							((TesterThread)testerTh.newInstance()).start();
						}
					} catch (IllegalArgumentException ex) {
						// Any reflective failure stops the timer. The period check is then never
						// reached, so no results are logged.
						log.errorWithTrace(ex.getMessage(), ex);
						timer.stop();
					} catch (InstantiationException ex) {
						log.errorWithTrace(ex.getMessage(), ex);
						timer.stop();
					} catch (IllegalAccessException ex) {
						log.errorWithTrace(ex.getMessage(), ex);
						timer.stop();
					} catch (InvocationTargetException ex) {
						log.errorWithTrace(ex.getMessage(), ex);
						timer.stop();
					}
                }
            }
        }
    }

}
