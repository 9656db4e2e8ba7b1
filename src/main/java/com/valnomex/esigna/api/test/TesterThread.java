package com.valnomex.esigna.api.test;

import java.util.ArrayList;

/**
 * Hilo de prueba que ejecuta las acciones definidas en toDo() y cronometra su duración.
 * <br><br>
 * EJEMPLO de cómo crear un objeto TesterThread:
 * <br><br>
 * public class Test1Thread extends TesterThread{
 * <br>
 * //Constructor del test con parametros
 * <br>
 *    public Test1Thread(long arg1, long arg2){
 * <br>
 *         super();
 * <br>
 *    }
 * <br><br>
 *
 *     //Con esto creamos uno sin parametros.
 * <br>
 *     public Test1Thread(){
 * <br>
 *          super();
 * <br>
 *          //Si esta definido. primero inicializamos el cronómetro
 * <br>
 *          this.startChrono();
 * <br>
 *     }
 * <br><br>
 *      protected void toDo(){
 * <br>
 *         //INICIALIZAR VARIABLES, objetos....
 * <br>
 *         //...
 * <br>
 *         //...
 * <br><br>
 *         //Si estás cronometrando. Situamos el cronómetro en el punto donde consideramos
 *         <br>
 *         //que la respuesta ya es válida. Por ejemplo, aquí
 * <br>
 *         this.stopChrono();
 * <br>
 *         //OTRAS OPERACIONES COMO COMPROBAR LA RESPUESTA....
 * <br>
 *         //...
 * <br>
 *         //...
 * <br>
 *         //...
 * <br>
 *     }
 * <br><br>
 *}
 * <br><br>
 * Si quisieramos trabajar con una URL y cronometrar el tiempo de respuesta de esa petición.
 * <br>
 * La estructura de un objeto TesterThread para hacerlo, podría ser algo así como:
 * <br><br>
 * public class Test1Thread extends TesterThread{
 * <br><br>
 *     public Test1Thread(){
 * <br>
 *         super();
 * <br>
 *         //Si esta definido. primero inicializamos el cronómetro
 * <br>
 *         this.startChrono();
 * <br>
 *     }
 * <br><br>
 *     protected void toDo(){
 * <br>
 *         //INICIALIZAR VARIABLES, objetos....
 * <br>
 *         //...
 * <br>
 *         //...
 * <br><br>
 *         //Creamos el objeto para realizar la petición.
 * <br>
 *         MyObjeto objetoApp = new MyObjeto(args);
 * <br>
 *         //Lanzamos la petición a través del objeto anterior.
 * <br>
 *         Respuesta res = objetoApp.HAZLOTODO();
 * <br><br>
 *         //Situamos el cronómetro cuando ya se ha recibido la respuesta.
 * <br>
 *         this.stopChrono();
 * <br><br>
 *         //OTRAS OPERACIONES COMO COMPROBAR LA RESPUESTA....
 * <br>
 *         //...
 * <br>
 *         //...
 * <br>
 *         //...
 * <br>
 *     }
 * <br><br>
 * }
 */
public abstract class TesterThread extends Thread{
    /**
     * Shared by all test threads and changed only through the synchronized static methods below.
     */
    public static int threads=0;
    public static int numhilo=0;
    /**
     * One Long per finished run, holding its duration in ms. TesterMain reads it to compute the
     * summary.
     */
    public static ArrayList tiempos=new ArrayList();
    private long tiempo1;
    private long tiempo2=0;

    private static synchronized void confirmResponse(){
        threads--;
    }

    private static synchronized void addRequest(){
        threads++;
        numhilo++;
    }

    private static synchronized void addTiempo(Long tiempo){
        tiempos.add(tiempo);
    }

    protected void startChrono(){
        this.tiempo1=System.currentTimeMillis();
    }

    protected void stopChrono(){
        this.tiempo2=System.currentTimeMillis();
    }

    abstract protected void toDo();

    public void run() {
        // A thread counts as pending only once run begins, not when start() is called.
        addRequest();

        if(this.tiempo1<1){
            this.tiempo1=System.currentTimeMillis();
        }
        //LANZO el TODO.
        try{
            this.toDo();
        }finally{
            if(this.tiempo2<1){
                this.tiempo2=System.currentTimeMillis();
            }
            addTiempo(new Long(this.tiempo2-this.tiempo1));
            confirmResponse();
        }
    }


}
