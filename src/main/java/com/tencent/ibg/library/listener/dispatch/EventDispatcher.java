/*
 * Fans each call made on a proxy of an event interface out to every registered listener of that
 * interface. getProxy returns a dynamic proxy whose calls land in invoke, which loops over weakly
 * held listeners keyed by hashCode. Adds and removals made while a dispatch runs go to
 * pendingListeners, a copy that replaces listeners when a traversal begins or the last one ends,
 * so a running loop never sees its map change.
 */
package com.tencent.ibg.library.listener.dispatch;

import android.util.SparseArray;

import com.tencent.ibg.base.utils.GenericTypeUtils;
import com.tencent.ibg.base.utils.LogUtils;
import com.tencent.ibg.library.listener.EventListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class EventDispatcher<IConcreteEvent extends EventListener> implements
        InvocationHandler {

    // -------------------------- 缓存和struct定义 ------------------------

    private final static SparseArray<SparseArray<Method>> methodCache = new SparseArray<SparseArray<Method>>();
    private final static HashMap<Method, Integer> methodIds = new HashMap<Method, Integer>();
    private final static SparseArray<SparseArray<SparseArray<Method>>> dispatchCache = new SparseArray<SparseArray<SparseArray<Method>>>();

    // -------------------------- global变量定义 ------------------------------

    // 当前实现的事件类型的引用
    protected Class<IConcreteEvent> eventType;

    // 当前类型实例对应的代理instance引用
    protected IConcreteEvent proxy;

    // 基于hash值区分的订事件源的map
    private SparseArray<WeakReference<IConcreteEvent>> listeners = new SparseArray<WeakReference<IConcreteEvent>>();

    // 事件发生源遍历的时候暂时缓存增加或删除的事件源
    private SparseArray<WeakReference<IConcreteEvent>> pendingListeners = null;

    // 事件源分发遍历计数
    private int traversalDepth = 0;


    // ------------------------ 初始化和事件注册 ----------------------------

    @SuppressWarnings("unchecked")
    public EventDispatcher() {

        // 父类的泛型参数1
        Class<?> klass = GenericTypeUtils.getSuperClassGenericType(getClass());

        // The class found for the subclass's generic parameter must exist and be an interface,
        // because Proxy can only implement interfaces.
        if (klass == null) {
            throw new IllegalArgumentException(
                    "SuperClass is not generic class");
        }

        if (!klass.isInterface()) {
            throw new IllegalArgumentException("SuperClass generic parameter1: "
                    + klass + " is not an interface.");
        }

        eventType = (Class<IConcreteEvent>) klass;
        // The proxy is built once per dispatcher and routes every call to this object's invoke.
        proxy = this.createProxy(this);

    }

    @SuppressWarnings("unchecked")
    public EventDispatcher(Class<IConcreteEvent> type) {
        if (type == null) {
            throw new IllegalArgumentException("Event type: " + type + " is null.");
        }

        if (!type.isInterface()) {
            throw new IllegalArgumentException("Event type: " + type + " is not an interface.");
        }

        eventType = type;
        proxy = this.createProxy(this);
    }

    /**
     * 添加即将要分发事件的Callback对象<br>
     * 
     * @param callback
     *            分发回调
     */
    public void addHandler(IConcreteEvent callback) {
        // Keys are hash codes, so two listeners with equal hashCode share one slot, and when no
        // dispatch is running the later add replaces the earlier one.
        int key = callback.hashCode();
        putHandler(callback, key);
    }

    @SuppressWarnings("unchecked")
    private synchronized void putHandler(IConcreteEvent callback, int key) {
        if (callback != null) {
            WeakReference<IConcreteEvent> callbackRef = null;
            if (traversalDepth <= 0) {
                callbackRef = listeners.get(key);
                if (callbackRef == null || callbackRef.get() != callback) {
                    listeners.put(key, new WeakReference<IConcreteEvent>(callback));
                }
            } else {
                // During a dispatch an occupied key counts as already registered; otherwise the
                // change goes into pendingListeners, cloned from listeners on first need, so the
                // running loop keeps its unchanged map.
                if (pendingListeners != null) {
                    callbackRef = pendingListeners.get(key);

                    if (callbackRef != null) {
                        // 回调已存在
                        return;
                    }
                } else {
                    callbackRef = listeners.get(key);

                    if (callbackRef != null) {
                        // 回调已存在
                        return;
                    }

                    pendingListeners = (SparseArray<WeakReference<IConcreteEvent>>) listeners.clone();
                }
                // Example: listeners holds A, and A adds B while handling an event; depth is 1 and
                // B's key is absent, so pending becomes a copy of A plus B, the loop still visits
                // only A, and B gets the next event.
                pendingListeners.put(key, new WeakReference<IConcreteEvent>(callback));
            }

        }
    }

    @SuppressWarnings("unchecked")
    private IConcreteEvent createProxy(InvocationHandler handler) {
        Object obj = Proxy.newProxyInstance(eventType.getClassLoader(),
                new Class[] {
                    eventType
                },
                handler);

        return eventType.cast(obj);
    }

    public IConcreteEvent getProxy() {
        return proxy;
    }

    // ------------------------ 事件Event分发 ----------------------------

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object ret = null;

        // Pending changes are swapped in before the loop, and the loop reads a local copy of the
        // field, so swaps done by nested dispatches don't affect this pass.
        beginTraversal();

        try {
            SparseArray<WeakReference<IConcreteEvent>> eventListeners = this.listeners;
            IConcreteEvent eventListener;
            WeakReference<IConcreteEvent> listenerWeakRef;
            // SparseArray keeps keys sorted, so listeners are called in ascending hashCode order
            // rather than the order they were added; entries whose weak reference was cleared are
            // skipped.
            for (int i = 0, size = eventListeners.size(); i < size; ++i) {

                listenerWeakRef = eventListeners.valueAt(i);

                if (listenerWeakRef != null &&
                        (eventListener = listenerWeakRef.get()) != null) {
                    method.invoke(eventListener, args);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            // An Error from a listener is rethrown as is; any other listener exception stops the
            // loop, so later listeners miss this event, and leaves wrapped in
            // InvocationTargetException.
            if (e.getCause() instanceof Error) {
                throw(Error)e.getCause();
            }
            throw e;
        } finally {
            endTraversal();
        }

        return ret;
    }

    // --------------------- 事件源注册和反注册 --------------------------

    public synchronized void clearHandlers() {
        // During a dispatch, clearing goes to an empty pending map, which becomes the live map
        // once the traversal ends.
        if (traversalDepth <= 0) {
            listeners.clear();
        } else {
            if (pendingListeners == null) {
                pendingListeners = new SparseArray<WeakReference<IConcreteEvent>>();
            }
            pendingListeners.clear();
        }
    }

    public void removeHandler(IConcreteEvent callback) {
        if (callback != null) {
            int key = callback.hashCode();
            removeHandlerById(key);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void removeHandlerById(int key) {
        // Removal follows the same rule as putHandler: direct when idle, otherwise on a copy, and
        // only when the key is present.
        if (traversalDepth <= 0) {
            listeners.remove(key);
        } else {
            if (pendingListeners == null) {
                WeakReference<IConcreteEvent> callbackRef = listeners.get(key);
                if (callbackRef != null) {
                    pendingListeners = (SparseArray<WeakReference<IConcreteEvent>>) listeners.clone();
                } else {
                    // 不存在
                    return;
                }
            } else {
                if (pendingListeners.get(key) == null) {
                    // 不存在
                    return;
                }
            }

            pendingListeners.remove(key);
        }
    }

    private synchronized void beginTraversal() {
        ++traversalDepth;

        if (pendingListeners != null) {
            listeners = pendingListeners;
            pendingListeners = null;
        }
    }

    private synchronized void endTraversal() {

        --traversalDepth;

        // Unbalanced end calls are logged and the depth reset to zero instead of going negative.
        if (traversalDepth < 0) {
            LogUtils.error("EventProducer", "mTraversalCount < 0");
            traversalDepth = 0;
        }

        if (pendingListeners != null) {
            // Pending changes become live here only when the outermost dispatch ends, though a
            // nested beginTraversal may swap them in earlier.
            if (traversalDepth <= 0) {
                listeners = pendingListeners;
                pendingListeners = null;
            }
        }

    }

}
