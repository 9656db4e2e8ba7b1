package com.valnomex.esigna.api.threads;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * <p>
 * Pool de hilos utilizado para ejecutar tareas a las que no les importa el
 * resultado, o si lo necesitan devolver el resultado en un {@link Future}. Los
 * hilos serán ejecutados (máximo {@link #POOL_SIZE}) y el resto de tareas serán
 * almacenadas y ejecutadas cuando los hilos vuelvan a estar listos.
 * </p>
 * 
 */
@SuppressWarnings("deprecation")
public class ValnomexThreadPool {

    private static final LogToolbox log = new LogToolbox(ValnomexThreadPool.class.getName());

    /**
     * Read once at class load. A new value reaches the pool only when changePoolSizeAndRestart or
     * enableMultithread creates a new executor.
     */
    private static int POOL_SIZE = PropertiesManager.getPropertyOrDefault("threads", "poolSize", 100);

    /**
     * Número máximo de hilos con los que puede trabajar un usuario
     */
    private static int MAX_THREADS_PER_USER = PropertiesManager.getPropertyOrDefault("threads", "maxThreadsPerUser", 10);

    /**
     * Número mínimo de hilos por usuario. No puede ser inferior.
     */
    private static int MIN_THREADS_PER_USER = PropertiesManager.getPropertyOrDefault("threads", "minThreadsPerUser", MAX_THREADS_PER_USER / 3);

    /**
     * Límite actual de hilos por usuario, recalculado por el balanceador
     */
    private static int currentThreadsPerUserLimit = MAX_THREADS_PER_USER;

    /**
     * Porcentaje crítico de utilización de memoria en el pool.
     * Cuando se alcance este porcentaje se reducirá el número de hilos por usuario a un mínimo, para ahorrar memoria.
     */
    private static int WARNING_MEMORY_LOAD_PERCENTAGE = PropertiesManager.getPropertyOrDefault("threads", "warningMemoryLoadPercentage", 85);

    /**
     * Número crítico de hilos activos en el pool.
     * Cuando se supere se reducirá el número de hilos por usuario según la carga del pool.
     */
    private static int WARNING_ACTIVE_THREADS = PropertiesManager.getPropertyOrDefault("threads", "warningActiveThreads", POOL_SIZE / 2);

    /**
     * Comprueba el estado del Pool en este tiempo
     */
    private static int CHECK_POOL_STATUS_EVERY = PropertiesManager.getPropertyOrDefault("threads", "checkPoolStatusEvery", 10000);

    /**
     * Número máximo de hilos con los que puede trabajar un usuario fuera del horario laboral
     */
    private static int MAX_THREADS_PER_USER_OUTSIDE_WORKING_HOURS = PropertiesManager.getPropertyOrDefault("threads",
            "maxThreadsPerUserOutsideWorkingHours", 50);

    /**
     * Indica si las tareas se ejecutan en el pool de hilos o directamente en el hilo llamante.
     */
    private static boolean isMultithread = PropertiesManager.getPropertyOrDefault("threads", "enabled", false);

    /**
     * Last sample taken by the balancer, refreshed only when memory is below the warning level.
     * getActiveCount returns it, and stopExecutor resets it to 0.
     */
    private static int lastActiveCount = 0;

    /**
     * Pool raiz para las altas concurrentes y otros usos. No modificar, solo
     * para leer
     */
    private ThreadPoolExecutor executor;

    private Timer timer;

    /* Threads por usuario */

    /**
     * Almacena todos los semáforos utilizados para gestionar el número de hilos por usuario
     */
    private static final HashMap<Integer, ThreadPoolSemaphore> semaphores = new HashMap<Integer, ThreadPoolSemaphore>();

    /**
     * The executor exists only when threads.enabled is true. Otherwise it stays null and every
     * submit runs in the caller's thread.
     */
    private ValnomexThreadPool() {
        // Si la configuracion indica que sea multithread pues se crea.
        if (isMultithread) {
            startExecutor();
        }
    }

    private void startExecutor() {

        // newFixedThreadPool gives a ThreadPoolExecutor with an unbounded queue: at most POOL_SIZE
        // tasks run and the rest wait. The cast gives access to getActiveCount and isTerminating.
        final ThreadPoolExecutor poolExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(POOL_SIZE);
        executor = poolExecutor;

        // ---------
        // Start Timer
        // ---------
        startTimer();

        // ---------------
        // Shutdown hook
        // ---------------
        Thread onShutdown = new Thread(new Runnable() {

            @Override
            public void run() {
                // shutdownNow interrupts running tasks and returns the queued ones that never
                // started; only their count is logged. Each startExecutor call registers another
                // hook.
                log.info("** TASKPOOL: Se han forzado la terminacion de " + poolExecutor.shutdownNow().size() + " tareas. *");
            }
        });

        Runtime.getRuntime().addShutdownHook(onShutdown);
    }

    /**
     * Order matters. Shutdown is requested with no wait, so queued tasks still run. Nulling
     * executor makes isMultithreadEnabled false, and new submits then run in the caller. Finally,
     * waiters blocked in acquire are woken and the map is emptied, so re-enabling builds
     * semaphores from the current limit.
     */
    private void stopExecutor() {
        // Se ordena la terminacion correcta del executor
        SignalDispatcher.dispatch(ServerSignal.TERMINATE, 0);

        // Se descarta el executor de la instancia singleton
        getInstance().executor = null;

        // Mata el Timer
        getInstance().stopTimer();

        // Dejamos todo como al principio
        lastActiveCount = 0;

        // Asegura que se desbloqueen todos los semaforos y luego se vacie el HashMap...
        synchronized (ValnomexThreadPool.class) {
            for (ThreadPoolSemaphore sem : semaphores.values()) {
                sem.releaseAll();
            }

            semaphores.clear();
        }
    }

    /**
     * Timer.cancel stops future runs but lets a running task finish. Nulling the field lets
     * startTimer create a fresh Timer.
     */
    private void stopTimer() {
        if (timer != null) {
            // Mata el Timer
            timer.cancel();
        }

        // Forza el NULL
        timer = null;
    }

    private void startTimer() {
        timer = new Timer("threads-per-user-" + Thread.currentThread().getId());
        // The first check runs after 5000 ms, then every CHECK_POOL_STATUS_EVERY ms (default
        // 10000). Timer.schedule uses fixed delay, so each interval is counted from the end of the
        // previous run.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // -----------------
                    // THREADS BALANCER
                    // -----------------
                    if (executor != null && !executor.isTerminated()) {
                        if (isMultithreadEnabled()) {

                            // This is the ceiling for the clamp below. Outside working hours it
                            // becomes MAX_THREADS_PER_USER_OUTSIDE_WORKING_HOURS (default 50).
                            // With no intervals configured, isNowInside is always true, so the
                            // in-hours ceiling applies.
                            int maxThreads = MAX_THREADS_PER_USER;

                            // Si estamos fuera del horario laboral,
                            // permitimos dar mas potencia a los threads
                            if (!WorkingTimeIntervals.isNowInside()) {
                                maxThreads = MAX_THREADS_PER_USER_OUTSIDE_WORKING_HOURS;
                            }

                            // ---------------------------------------------------------------------
                            // LOGIC
                            // Se evalua memoria
                            long freeMemory = Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
                            // This is used heap as a share of the maximum heap. Example: max 1000
                            // MB, total 600 MB, free 100 MB gives 500 MB used, which is 50%. Above
                            // WARNING_MEMORY_LOAD_PERCENTAGE (default 85), the limit drops to
                            // MIN_THREADS_PER_USER and the active count is not sampled on this
                            // run.
                            float usedMemoryPercentage = 100 - (float)freeMemory * 100 / (Runtime.getRuntime().maxMemory());
                            // En caso de sobrecarga
                            if (usedMemoryPercentage > WARNING_MEMORY_LOAD_PERCENTAGE) {
                                // Bajamos solo los hilos por usuario
                                currentThreadsPerUserLimit = MIN_THREADS_PER_USER;

                                if (log.isDebugEnabled()) {
                                    log.debug("MemoryInfo: " + usedMemoryPercentage + "%");
                                    log.debug("Hilos por usuario permitidos: " + currentThreadsPerUserLimit);
                                    log.debug("----------------------------------------");
                                }
                            } else {
                                // Se evalua activos
                                lastActiveCount = executor.getActiveCount();
                                // En caso de sobrecarga
                                if (lastActiveCount > WARNING_ACTIVE_THREADS) {

                                    // Calculo de porcentaje de utilizacion del pool
                                    int activePercentage = (lastActiveCount > 0) ? lastActiveCount * 100 / executor.getMaximumPoolSize() : 0;

                                    // Worked example with defaults POOL_SIZE 100,
                                    // WARNING_ACTIVE_THREADS 50, MAX 10, MIN 10/3 = 3. With 60
                                    // active, the pool is at 60%, so the limit is floor(0.4 * 10)
                                    // = 4, kept within [3, maxThreads]. With 95 active, floor(0.5)
                                    // = 0 is raised to 3. This branch scales MAX_THREADS_PER_USER
                                    // even outside working hours.
                                    if (log.isDebugEnabled()) {
                                        log.debug("Pool: " + activePercentage + "%" + " (Max: " + POOL_SIZE + ", Active: " + lastActiveCount + ")");
                                    }

                                    // Calculo de hilos totales por usuario
                                    currentThreadsPerUserLimit = (int) Math.floor(((100 - activePercentage) * 1.0f / 100) * MAX_THREADS_PER_USER);

                                    if (log.isDebugEnabled()) {
                                        log.debug("Hilos por usuario permitidos: " + currentThreadsPerUserLimit);
                                        log.debug("----------------------------------------");
                                    }
                                } else {
                                    // En caso de que el uso actual no esté sobrecargado,
                                    // pues establecemos el valor por defecto
                                    currentThreadsPerUserLimit = maxThreads;
                                }
                            }

                            // Aseguramos que el calculo nunca sea menor de MIN_THREADS_PER_USER ...
                            currentThreadsPerUserLimit = Math.max(MIN_THREADS_PER_USER, currentThreadsPerUserLimit);
                            // y no mayor de maxThreads (MAX_THREADS_PER_USER o MAX_THREADS_PER_USER_OUTSIDE_WORKING_HOURS...)
                            currentThreadsPerUserLimit = Math.min(maxThreads, currentThreadsPerUserLimit);
                        }
                    } else {
                        // Reached once the executor is gone or terminated. The limit goes back to
                        // the default and this timer stops itself; only startTimer brings the
                        // balancer back.
                        log.error("EXECUTOR IS TERMINATED. SHUTTING DOWN TIMER...");
                        currentThreadsPerUserLimit = MAX_THREADS_PER_USER;
                        stopTimer();
                    }
                } catch (Exception e) {
                    // Si sucede alguna excepcion se restablece el limite maximo de hilos por usuario
                    currentThreadsPerUserLimit = MAX_THREADS_PER_USER;

                    // Se registra el error y se cancela el balanceador
                    log.errorWithTrace("Fallo en el balanceador de hilos maximos por usuario", e);
                    // Cancels only this task. The limit stays at MAX_THREADS_PER_USER until
                    // startTimer runs again.
                    cancel();
                }
            }
        }, 5000, CHECK_POOL_STATUS_EVERY);
    }

    /**
     * The instance is built on the first getInstance call. Class initialization guarantees a
     * single instance even with concurrent first calls.
     */
    private static interface SingletonHolder {
        ValnomexThreadPool INSTANCE = new ValnomexThreadPool();
    }

    /**
     * @return La instancia singleton de la clase
     */
    public static ValnomexThreadPool getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Lanza la ejecución del Runnable especificado como parámetro
     * 
     * @param idUser
     *            Id del usuario que lanza la peticion
     * @param task
     *            Runnable que ejecuta cierto codigo
     * @return Future de la tarea lanzada
     */
    public Future<?> submit(int idUser, Runnable task) {
        Future<?> future;

        // The wrapper captures the user's semaphore first, then the permit is taken in the
        // caller's thread. A user at the limit therefore blocks the caller rather than occupying a
        // pool thread. The wrapper's finally block returns the permit.
        if (isMultithreadEnabled()) {
            // ---------------------------------------------
            // MULTITHREADING EN FAVOR DEL SERVIDOR
            // ---------------------------------------------

            // Agregamos el Wrapper para liberar el recurso cuando finalice la ejecución
            task = new RunnableWrapper(task, getSemaphore(idUser));

            acquireSemaphore(idUser);

            ThreadPoolExecutor pool = executor;
            future = (pool != null) ? pool.submit(task) : submit(idUser, task);
        } else {
            // ---------------------------------------------
            // SINGLETHREADING EN FAVOR DEL SERVIDOR
            // (Mismo patron pero ejecutandose directamente en el caller...)
            // ---------------------------------------------
            future = new SynchronousFuture<Void>(null);
            // Without a pool, the task runs now in the caller's thread and the returned Future is
            // already done. The wrapper turns any Throwable, Errors included, into a
            // RuntimeException, so every failure lands in the Future and none reaches the caller.
            try {
                // Agregamos el wrapper para liberar al finalizar
                task = new RunnableWrapper(task);
                task.run();
            } catch (Exception e) {
                ((SynchronousFuture<Void>)future).setException(e);
            }
        }

        return future;
    }

    /**
     * Lanza la ejecución del Callable especificado como parámetro y devuelve un future
     * 
     * @param idUser
     *            Id del usuario que lanza la petición
     * @param task
     *            Callable que ejecuta cierto código
     * @return Future con el resultado
     */
    public <T> Future<T> submit(int idUser, Callable<T> task) {
        Future<T> future;

        if (isMultithreadEnabled()) {
            // ---------------------------------------------
            // MULTITHREADING EN FAVOR DEL SERVIDOR
            // ---------------------------------------------

            // Agregamos el wrapper para liberar el recurso al finalizar
            task = new CallableWrapper<T>(task, getSemaphore(idUser));

            acquireSemaphore(idUser);

            ThreadPoolExecutor pool = executor;
            future = (pool != null) ? pool.submit(task) : submit(idUser, task);
        } else {
            // ---------------------------------------------
            // SINGLETHREADING EN FAVOR DEL SERVIDOR
            // (Mismo patron pero ejecutandose directamente en el caller...)
            // ---------------------------------------------
            future = new SynchronousFuture<T>();
            try {
                // Se agrega el wrapper para liberar al finalizar
                task = new CallableWrapper<T>(task);

                // Failures arrive wrapped twice: CallableWrapper throws an ExecutionException and
                // get wraps it again, so the original is the cause of the cause. The pool path
                // nests the same way through the executor's Future.
                T result = task.call();
                ((SynchronousFuture<T>)future).set(result);
            } catch (Exception e) {
                ((SynchronousFuture<T>)future).setException(e);
            }
        }

        return future;
    }

    /**
     * Ejecuta una serie de tareas en paralelo devolviendo un lista con la misma cantidad de resultados
     * 
     * @param idUser
     *            Id del usuario que lanza la peticion (usado para planificar el numero de hilos para cada usuario!)
     * @param tasks
     *            Colección de tareas a ejecutar
     * @return Lista de resultados (misma cantidad que el tamaño de la colección de tareas)
     */
    public <T> List<Future<T>> invokeAll(int idUser, Collection<? extends Callable<T>> tasks) {
        // A timeout of 0 waits on each future without limit.
        return invokeAll(idUser, tasks, 0, null);
    }

    /**
     * Ejecuta una serie de tareas en paralelo devolviendo un lista con la misma cantidad de resultados
     * durante el tiempo, determinado por el tiempo máximo o hasta finalizar todas las tareas.
     * 
     * @param idUser
     *            Id del usuario que lanza la peticion (usado para planificar el numero de hilos para cada usuario!)
     * @param tasks
     *            Colección de tareas a ejecutar
     * @param timeout
     *            Tiempo máximo de espera por tarea (0 = indefinido)
     * @param unit
     *            Unidad de tiempo
     * @return Lista de resultados (misma cantidad que el tamaño de la colección de tareas)
     */
    public <T> List<Future<T>> invokeAll(int idUser, Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) {

        // A null tasks collection throws NullPointerException here.
        List<Future<T>> futures = new ArrayList<Future<T>>(tasks.size());

        // This only tags the debug lines of one batch; values 0 to 99 can repeat across batches.
        int id = new Random().nextInt(100);

        if (log.isDebugEnabled()) {
            log.debug("Empezando batch de " + tasks.size() + " tareas (" + id + ")");
        }

        int i = 0;

        // Agrega todas las tareas a la lista
        for (Callable<T> callable : tasks) {
            // Each submit may block on the user's semaphore, so a batch larger than the per-user
            // limit is fed in as earlier tasks finish. Futures keep the iteration order of tasks.
            futures.add(submit(idUser, callable));

            if (log.isDebugEnabled()) {
                log.debug("Añadida tarea " + (++i) + " al batch " + id);
            }
        }

        // Si tiene activado multithreading, entonces espero con Future.get
        if (isMultithreadEnabled()) {
            // Espera a que todas las tareas del batch actual finalicen
            for (Future<T> future : futures) {
                // The timeout applies to each future separately, so a batch can wait up to
                // tasks.size() times timeout. Failures and timeouts are only logged at debug
                // level, and futures still running are returned uncancelled. Without the pool
                // every task already ran inside submit, so there is nothing to wait for.
                try {
                    // Si existe un tiempo máximo, se utiliza el timeout
                    if (timeout > 0) {
                        future.get(timeout, unit);
                    } else {
                        future.get();
                    }
                } catch (Exception ex) {
                    if (log.isDebugEnabled()) {
                        log.debug("", ex);
                    }
                }
            }
        }

        return futures;
    }

    /**
     * Obtiene (y si no existe lo crea) el semáforo que almacena el número de permisos de hilos activos.
     * Los hilos se van adquiriendo y liberando con el semáforo
     * adquiere, libera.
     * 
     * @param idUser
     *            ID del usuario
     * @return Semáforo del usuario
     */
    private synchronized static ThreadPoolSemaphore getSemaphore(int idUser) {
        // Synchronized because HashMap is not, so every caller for a user gets the same semaphore.
        // Entries are removed only by stopExecutor. A new semaphore is sized from
        // currentThreadsPerUserLimit at creation.
        ThreadPoolSemaphore sem = semaphores.get(idUser);
        if (sem == null) {
            sem = new ThreadPoolSemaphore();
            semaphores.put(idUser, sem);
        }

        return sem;
    }

    /**
     * Adquiere el permiso de hilo disponible. Si se interrumpe la espera, se registra el error.
     * 
     * @param idUser
     *            ID del usuario
     */
    private static void acquireSemaphore(int idUser) {
        try {
            // The semaphore is fair, so a user's waiting submits are served in arrival order.
            getSemaphore(idUser).acquire();
        } catch (InterruptedException ex) {
            log.errorWithTrace("InterruptedException", ex);
            getSemaphore(idUser).acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * <p>
     * Ejecución con Wrapper para el control de la utilización de los hilos por usuario
     * </p>
     */
    private class RunnableWrapper implements Runnable {

        private ThreadPoolSemaphore semaphore;
        private Runnable runnable;

        public RunnableWrapper(Runnable runnable) {
            this.runnable = runnable;
        }

        public RunnableWrapper(Runnable runnable, ThreadPoolSemaphore semaphore) {
            this.runnable = runnable;
            this.semaphore = semaphore;
        }

        @Override
        public void run() {
            try {
                // Runnable.run throws no checked exceptions, so this branch wraps
                // RuntimeExceptions. The next branch catches Errors and logs them before wrapping.
                runnable.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } catch (Throwable th) {
                log.errorWithTrace("", th);
                throw new RuntimeException(th);
            } finally {
                // The per-user limit reaches a semaphore only here, when one of that user's tasks
                // finishes. A user with nothing running keeps the size it had. The resize comes
                // before this task returns its own permit.
                if (semaphore != null) {

                    // Si el valor de hilos permitidos actualmente ha cambiado, entonces se le notifica al semaforo cuantos hilos estan permitidos.
                    // En caso que sea mayor que en el semaforo, libera permisos
                    // En caso que sea menor, toma una cantidad hasta igualarlos.
                    semaphore.changePermits(currentThreadsPerUserLimit);
                    semaphore.release();
                }
            }
        }
    }

    /**
     * <p>
     * Ejecución de Callable con Wrapper para el control de la utilización de los hilos por usuario
     * </p>
     */
    private class CallableWrapper<T> implements Callable<T> {

        private ThreadPoolSemaphore semaphore;
        private Callable<T> callable;

        public CallableWrapper(Callable<T> callable) {
            this.callable = callable;
        }

        public CallableWrapper(Callable<T> callable, ThreadPoolSemaphore semaphore) {
            this.semaphore = semaphore;
            this.callable = callable;
        }

        @Override
        public T call() throws Exception {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new ExecutionException(e);
            } catch (Throwable th) {
                log.errorWithTrace("", th);
                throw new ExecutionException(th);
            } finally {
                // Same resize-then-release order as in RunnableWrapper.
                if (semaphore != null) {

                    // Si el valor de hilos permitidos actualmente ha cambiado, entonces se le notifica al semaforo cuantos hilos estan permitidos.
                    // En caso que sea mayor que en el semaforo, libera permisos
                    // En caso que sea menor, toma una cantidad hasta igualarlos.
                    semaphore.changePermits(currentThreadsPerUserLimit);
                    semaphore.release();
                }
            }
        }
    }

    /**
     * <p>
     * Objeto Future utilizado para las llamadas sincronas (Asociado a RunnableWrapper y CallableWrapper cuando el multithreading está desactivado).
     * </p>
     * 
     * @param <T>
     *            Tipo del resultado
     */
    private class SynchronousFuture<T> implements Future<T> {

        private T result;
        private Throwable exception;

        public SynchronousFuture() {
        }

        /**
         * Used for Runnables, whose result is always null.
         */
        public SynchronousFuture(T result) {
            this.result = result;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The task already ran in submit, so there is nothing to cancel.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            if (exception != null) {
                throw new ExecutionException(exception);
            }
            return result;
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            // The task has already finished, so the timeout is ignored and TimeoutException is
            // never thrown.
            return get();
        }

        protected void set(T value) {
            this.result = value;
        }

        protected void setException(Throwable e) {
            this.exception = e;
        }
    }

    private static class ThreadPoolSemaphore extends Semaphore {

        private static final long serialVersionUID = 1L;

        /**
         * Starts at the limit in force when the user's first task arrives. changePermits keeps it
         * equal to the semaphore's configured size.
         */
        private int totalPermits = currentThreadsPerUserLimit;

        public ThreadPoolSemaphore() {
            super(currentThreadsPerUserLimit, true);
        }

        /**
         * Semaphore.reducePermits is protected, so resizing needs this subclass. totalPermits is
         * the configured size, not the free count. Example: total 10 and new limit 4 gives
         * reducePermits(6). With 8 permits held, available drops to -4, and new acquires block
         * until enough running tasks release. Going from 4 back to 10 gives release(6). The method
         * is synchronized so two finishing tasks cannot both apply the same delta.
         */
        public synchronized void changePermits(int permits) {

            if (permits > totalPermits) {
                release(permits - totalPermits);
            } else if (permits < totalPermits) {
                reducePermits(totalPermits - permits);
            }

            this.totalPermits = permits;
        }

        /**
         * Libera todos los permisos para que todos los hilos en espera puedan ejecutarse.
         * Método util para el apagado del servidor.
         */
        public void releaseAll() {
            // Permits held right now equal the total minus the available ones: total 10 with 3
            // available releases 7. After a reduction, available can be negative, which raises the
            // count released.
            int releasable = totalPermits - availablePermits();
            if (releasable > 0) {
                release(releasable);
            }
        }
    }

    /**
     * <p>
     * Enumerado de Señales predefinidas para ser lanzadas al ThreadPool Valnomex
     * </p>
     */
    public enum ServerSignal {

        /**
         * Terminar los hilos correctamente indicando el tiempo máximo para esperar a la notificación de finalización
         */
        TERMINATE(-1),

        /**
         * Matar todos los hilos. No espera a la finalización controlada
         */
        KILL(-2);

        private ServerSignal(int signal) {
            this.signal = signal;
        }

        int signal;
    }

    /**
     * <p>
     * Despachador de Señales del ThreadPool de los hilos Valnomex.
     * </p>
     */
    public static class SignalDispatcher {

        /**
         * <p>
         * Despacha la señal al sistema y espera a la finalización de los hilos por un máximo del tiempo
         * indicado en waitTimeOutMillis (en milisegundos).<br>
         * Con un tiempo negativo o 0, no espera a la finalización.
         * </p>
         * 
         * @param signal
         *            Tipo de señal
         * @param waitTimeOutMillis
         *            Tiempo de espera máximo
         */
        public static synchronized void dispatch(ServerSignal signal, long waitTimeOutMillis) {
            // Synchronized on the class, so concurrent signals are handled one at a time. Once
            // shutdown has begun, any further signal is ignored, including a KILL after a
            // TERMINATE. TERMINATE lets queued tasks run; KILL interrupts running tasks and drops
            // queued ones.
            switch(signal) {
                case TERMINATE:

                    // Solo si no se ha iniciado ya el apagado
                    if (!getInstance().executor.isTerminating() && !getInstance().executor.isTerminated()) {
                        getInstance().executor.shutdown();
                        waitForShutdown(waitTimeOutMillis);
                    }

                    break;
                case KILL:

                    // Solo si no se ha iniciado ya el apagado
                    if (!getInstance().executor.isTerminating() && !getInstance().executor.isTerminated()) {
                        getInstance().executor.shutdownNow();
                        waitForShutdown(waitTimeOutMillis);
                    }

                    break;
            }
        }

        /**
         * Zero or negative returns at once. An interrupt ends the wait early, and the method
         * returns without rethrowing.
         */
        private static void waitForShutdown(long waitTimeOutMillis) {
            if (waitTimeOutMillis > 0) {

                try {
                    // Espera a que terminen las tareas o se agote el tiempo
                    getInstance().executor.awaitTermination(waitTimeOutMillis, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /* Getters & Setters */

    public static int getMaxThreadsPerUser() {
        return MAX_THREADS_PER_USER;
    }

    /**
     * The balancer applies the new limit on its next run. It reaches each user's semaphore only
     * when one of that user's tasks finishes.
     */
    public static void setMaxThreadsPerUser(int maxThreadsPerUser) {
        log.error("NUMERO MAXIMO DE HILOS POR USUARIO CAMBIADO A " + maxThreadsPerUser + " (Era " + MAX_THREADS_PER_USER + ")");
        MAX_THREADS_PER_USER = maxThreadsPerUser;
    }

    public static int getMaxThreadsPerUserOutsideWorkingHours() {
        return MAX_THREADS_PER_USER_OUTSIDE_WORKING_HOURS;
    }

    public static void setMaxThreadsPerUserOutsideWorkingHours(int maxThreadsPerUser) {
        log.error("NUMERO MAXIMO DE HILOS FUERA DEL HORARIO LABORAL CAMBIADO A " + maxThreadsPerUser + " (Era " + MAX_THREADS_PER_USER_OUTSIDE_WORKING_HOURS
                + ")");
        MAX_THREADS_PER_USER_OUTSIDE_WORKING_HOURS = maxThreadsPerUser;
    }

    public static int getMinThreadsPerUser() {
        return MIN_THREADS_PER_USER;
    }

    public static void setMinThreadsPerUser(int minThreadsPerUser) {
        log.error("NUMERO MAXIMO DE HILOS POR USUARIO CAMBIADO A " + minThreadsPerUser + " (Era " + MIN_THREADS_PER_USER + ")");
        MIN_THREADS_PER_USER = minThreadsPerUser;
    }

    public static int getWarningLoadPercentage() {
        return WARNING_MEMORY_LOAD_PERCENTAGE;
    }

    /**
     * Sets WARNING_MEMORY_LOAD_PERCENTAGE, which the balancer compares with the used heap
     * percentage.
     */
    public static void setWarningLoadPercentage(int warningLoadPercentage) {
        log.error("PORCENTAJE CRITICO DE CARGA DEL POOL CAMBIADO A " + warningLoadPercentage + " (Era " + WARNING_MEMORY_LOAD_PERCENTAGE + ")");
        WARNING_MEMORY_LOAD_PERCENTAGE = warningLoadPercentage;
    }

    public static int getWarningActiveThreads() {
        return WARNING_ACTIVE_THREADS;
    }

    public static void setWarningActiveThreads(int warningActiveThreads) {
        log.error("NUMERO CRITICO DE HILOS DEL POOL CAMBIADO A " + warningActiveThreads + " (Era " + WARNING_ACTIVE_THREADS + ")");
        WARNING_ACTIVE_THREADS = warningActiveThreads;
    }

    public static int getCheckPoolStatusEvery() {
        return CHECK_POOL_STATUS_EVERY;
    }

    /**
     * Establece la cantidad de tiempo entre las comprobaciones para el balanceador de hilos. Reinicia el timer del balanceador.
     * 
     * @param checkPoolStatusEvery
     *            Tiempo entre comprobaciones en milisegundos
     */
    public static void setCheckPoolStatusEvery(int checkPoolStatusEvery) {
        // Only a changed value restarts the timer, and the restarted balancer again waits 5000 ms
        // before its first check. With multithreading disabled, the timer stays stopped.
        if (CHECK_POOL_STATUS_EVERY != checkPoolStatusEvery) {
            log.error("TIEMPO ENTRE COMPROBACIONES PARA EL BALANCEO CAMBIADO A " + checkPoolStatusEvery + " (Era " + CHECK_POOL_STATUS_EVERY + ")");
            CHECK_POOL_STATUS_EVERY = checkPoolStatusEvery;

            getInstance().stopTimer();

            // Solo se evalua si el multhreading está activado
            if (isMultithread) {
                getInstance().startTimer();
            }
        }
    }

    public static int getPoolSize() {
        return POOL_SIZE;
    }

    /**
     * When multithreading is off, only the value is stored; the next enableMultithread(true) uses
     * it. A restart does not wait for the old executor, whose queued tasks keep running beside the
     * new pool. It also clears all user semaphores.
     */
    public static void changePoolSizeAndRestart(int poolSize) {
        if (poolSize != POOL_SIZE) {
            POOL_SIZE = poolSize;

            if (isMultithreadEnabled()) {
                // Si está activado multihilo entonces se reinicia para utilizar el nuevo valor
                enableMultithread(false);
                enableMultithread(true);
            }
        }
    }

    public static int getActiveCount() {
        return lastActiveCount;
    }

    /**
     * Indica si el multithreading está activo en el pool de hilos Valnomex
     * 
     * @return True si está activo, Falso en caso contrario
     */
    public static boolean isMultithreadEnabled() {
        // Both conditions are needed. enableMultithread sets the flag before creating the
        // executor, and stopExecutor nulls the executor. While either is missing, submits fall
        // back to the caller's thread.
        return isMultithread && getInstance().executor != null;
    }

    /**
     * Activa o desactiva el multithreading
     * 
     * @param isMultithread
     *            True para activarlo, False para desactivarlo
     */
    public static void enableMultithread(boolean isMultithread) {
        // Siempre y cuando sea diferente el MULTIHILOS
        if (ValnomexThreadPool.isMultithread != isMultithread) {

            // Asigna el nuevo valor y
            ValnomexThreadPool.isMultithread = isMultithread;

            // Al activarlo se lanza el executor si no existe
            if ((isMultithread) && (getInstance().executor == null)) {
                // The executor is created only when missing, so enabling never builds a second
                // pool over a live one.
                getInstance().startExecutor();
            } else if (!isMultithread) {
                // Al desactivarlo se detiene el executor
                getInstance().stopExecutor();
            }

            log.error("MULTITHREADING " + (isMultithread ? "ACTIVADO" : "DESACTIVADO"));
        }
    }
}
