/*
 * Plain JUnit tests of coroutine, flow, stream and small utility helpers, driven by hand-written
 * continuations and dispatchers instead of a running event loop. The shared list out collects
 * whatever the sink continuations, handlers and sources receive, so each test reads its results
 * back by index in the order they arrived. Failures arrive boxed as kotlin Result.Failure objects,
 * which failure unwraps. Dispatchers built by dispatcher either queue blocks so a test can run
 * them by hand or throw on every dispatch, which lets a test make starting a coroutine fail.
 */
package app.core;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.*;
import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.*;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.*;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import org.junit.Test;

public class HelpersTest {
    /**
     * EmptyCoroutineContext carries no Job and no dispatcher, so anything run with it is neither
     * cancellable nor dispatched.
     */
    static final CoroutineContext EMPTY = EmptyCoroutineContext.INSTANCE;
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty list.
     */
    final List<Object> out = new ArrayList<>();
    final RuntimeException boom = new RuntimeException("boom");

    /**
     * The raw result is stored as it comes: a plain value on success or a Result.Failure box on
     * failure, because Result is an inline class and is erased to Object in Java.
     */
    Continuation<Object> sink(CoroutineContext context) {
        return new Continuation<Object>() {
            public CoroutineContext getContext() { return context; }
            public void resumeWith(Object result) { out.add(result); }
        };
    }

    static Throwable failure(Object result) {
        // Casting a successful result here throws ClassCastException, so call this only on indexes
        // that are expected to hold failures.
        return ((Result.Failure) result).exception;
    }

    static CoroutineDispatcher dispatcher(List<Runnable> queue) {
        return new CoroutineDispatcher() {
            // A null queue makes every dispatch throw an IllegalStateException with the message
            // "x"; otherwise blocks are only queued and run when the test calls them.
            public void dispatch(CoroutineContext c, Runnable block) { if (queue == null) throw new IllegalStateException("x"); queue.add(block); }
        };
    }

    @Test // values reach the collector; cancelled job or other dispatcher fails
    public void flowCollectsThroughSafeCollector() {
        // The block emits twice and returns the second emit's result as its own suspend result.
        Flow<Object> flow = FlowBuildersKt.<Object>flow((c, k) -> { c.emit(1, k); return c.emit(2, k); });
        // ArrayList.add returns true here, so the collector always answers Unit and both values
        // land in out in order.
        flow.collect((v, k) -> out.add(v) ? Unit.INSTANCE : null, sink(EMPTY));
        assertEquals(Arrays.asList(1, 2), out);
        CompletableJob job = JobKt.Job(null);
        // A cancelled job in the collector's context makes the first emit throw
        // CancellationException.
        job.cancel((CancellationException) null);
        assertThrows(CancellationException.class, () -> flow.collect((v, k) -> Unit.INSTANCE, sink(job)));
        // This emit passes a continuation whose context holds the Unconfined dispatcher while
        // collection runs with an empty context, and the context check rejects it with
        // IllegalStateException.
        Flow<Object> moved = FlowBuildersKt.<Object>flow((c, k) -> c.emit(1, sink(Dispatchers.getUnconfined())));
        assertThrows(IllegalStateException.class, () -> moved.collect((v, k) -> Unit.INSTANCE, sink(EMPTY)));
    }

    @Test // result, or a throw while starting, reaches the completion
    public void startCoroutineAndContinuationSafely() {
        // The block returns at once without suspending, so "hi!" reaches the sink synchronously as
        // out[0].
        CoroutineSupportKt.<String, Object>startCoroutineSafely((r, k) -> r + "!", "hi", sink(EMPTY));
        // The completion's dispatcher throws "x" on dispatch; the failure is delivered to that
        // same completion as out[1] instead of escaping.
        CoroutineSupportKt.<String, Object>startCoroutineSafely((r, k) -> r, "x", sink(dispatcher(null)));
        Continuation<Object> throwing = new Continuation<Object>() {
            public CoroutineContext getContext() { return EMPTY; }
            public void resumeWith(Object result) { throw boom; }
        };
        // The coroutine's own resumeWith throws boom, and startContinuationSafely passes that
        // exception to the second continuation as out[2].
        CoroutineSupportKt.startContinuationSafely(throwing, sink(EMPTY));
        assertEquals("hi!", out.get(0));
        assertEquals("x", failure(out.get(1)).getMessage());
        assertSame(boom, failure(out.get(2)));
    }

    @Test // direct resume hands value/failure on; resumeCancellable dispatches
    public void resumableContinuationResumesDelegate() {
        new ResumableContinuation<>(EMPTY, sink(EMPTY)).resumeWith("v");
        new ResumableContinuation<>(EMPTY, sink(EMPTY)).resumeWith(ResultKt.createFailure(boom));
        assertEquals("v", out.get(0));
        assertSame(boom, failure(out.get(1)));
        List<Runnable> queue = new ArrayList<>();
        CoroutineDispatcher d = dispatcher(queue);
        // createCoroutineUnintercepted builds a coroutine that returns "ran" into sink(d);
        // resumeCancellable hands it to d, which only queues it.
        new ResumableContinuation<>(d, IntrinsicsKt.createCoroutineUnintercepted(k -> "ran", sink(d))).resumeCancellable("v");
        // Still two results: nothing has run yet, because the coroutine waits in the queue.
        assertEquals(2, out.size());
        // Running the queued block starts the coroutine, so its result becomes out[2].
        queue.get(0).run();
        assertEquals("ran", out.get(2));
    }

    @Test // only an empty-context completion is taken
    public void restrictedContinuationNeedsEmptyContext() {
        // A Job in the completion's context makes the constructor throw IllegalArgumentException
        // before any resume.
        assertThrows(IllegalArgumentException.class, () -> new RestrictedContinuationImpl(sink(JobKt.Job(null))) {
            protected Object invokeSuspend(Object result) { return result; }
        });
        new RestrictedContinuationImpl(sink(EMPTY)) {
            protected Object invokeSuspend(Object result) { return result + "!"; }
        }.resumeWith("r");
        assertEquals("r!", out.get(0));
    }

    @Test // ensureActive throws only for a cancelled job; handler gets the cause
    public void ensureActiveAndCompletionHandler() {
        // Neither a context without a Job nor an active job makes ensureActive throw.
        JobUtilsKt.ensureActive(EMPTY);
        CompletableJob job = JobKt.Job(null), done = JobKt.Job(null);
        JobUtilsKt.ensureActive(job);
        // Each handler appends the cause it receives: the cancellation exception for a cancelled
        // job, null for one completed normally.
        job.invokeOnCompletion(new InvokeOnCompletion(job, c -> out.add(c) ? Unit.INSTANCE : null));
        done.invokeOnCompletion(new InvokeOnCompletion(done, c -> out.add(c) ? Unit.INSTANCE : null));
        CancellationException stop = new CancellationException("stop");
        job.cancel(stop);
        done.complete();
        assertSame(stop, assertThrows(CancellationException.class, () -> JobUtilsKt.ensureActive(job)));
        // The order follows the calls: job is cancelled before done completes.
        assertEquals(Arrays.asList(stop, null), out);
    }

    @Test // failing factory gives a dispatcher failing with cause and hint
    public void tryCreateDispatcherFallsBack() {
        MainDispatcherFactory factory = new MainDispatcherFactory() {
            public int getLoadPriority() { return 0; }
            public MainCoroutineDispatcher createDispatcher(List<? extends MainDispatcherFactory> all) { throw boom; }
            public String hintOnError() { return "add it"; }
        };
        // The exception from createDispatcher is caught and kept inside the returned dispatcher,
        // where it is thrown as the cause on first use.
        MainCoroutineDispatcher d = MainDispatchersKt.tryCreateDispatcher(factory, Collections.emptyList());
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> d.dispatch(EMPTY, () -> { }));
        assertSame(boom, e.getCause());
        // The message ends with a full stop, a space and the factory's hint.
        assertTrue(e.getMessage().endsWith(". add it"));
    }

    @Test // throwing toString falls back to class name; suppressTo
    public void safeToStringAndSuppressor() {
        Continuation<Object> bad = new Continuation<Object>() {
            public CoroutineContext getContext() { return EMPTY; }
            public void resumeWith(Object result) { }
            public String toString() { throw boom; }
        };
        // The fallback is class name, '@' and the hex identity hash, so it never calls the
        // overridden toString.
        assertEquals(bad.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(bad)), DebugStringsKt.safeToString(bad));
        Exception first = new Exception();
        // suppressTo records boom as a suppressed exception of first.
        new ThrowableSuppressor().suppressTo(first, boom);
        assertArrayEquals(new Throwable[]{boom}, first.getSuppressed());
    }

    @Test // little-endian int with high bits, then 3 UTF-8 bytes
    public void dataInputReaderReadsIntAndString() {
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[]{(byte) 0xFF, 0, 0, 1, (byte) 0xE4, (byte) 0xB8, (byte) 0xAD});
        DataInputReader reader = new DataInputReader() {
            // This relies on the ByteArrayInputStream filling the whole array in one read, which
            // it does while enough bytes remain.
            public void readFully(byte[] bytes) { in.read(bytes, 0, bytes.length); }
        };
        // If the signed byte 0xFF were sign-extended instead of masked, the result would be
        // negative rather than 0x010000FF.
        assertEquals(0x010000FF, reader.readInt());
        assertEquals("\u4E2D", reader.readString(3));
    }

    @Test // read/timeout/close forwarded; null delegate refused
    public void forwardingSourceForwards() throws Exception {
        Source delegate = new Source() {
            // The delegate returns byteCount unchanged and logs the call, so both the forwarded
            // count and the call order can be checked.
            public long read(Buffer sink, long byteCount) { out.add("read"); return byteCount; }
            public Timeout timeout() { return Timeout.NONE; }
            public void close() { out.add("close"); }
        };
        ForwardingSource source = new ForwardingSource(delegate) { };
        assertEquals(4, source.read(new Buffer(), 4));
        assertSame(Timeout.NONE, source.timeout());
        source.close();
        assertEquals(Arrays.asList("read", "close"), out);
        // A null delegate is rejected when the source is built, not on the first read.
        assertThrows(IllegalArgumentException.class, () -> new ForwardingSource(null) { });
    }

    @Test // ArrayIterator end, nulls first, scene codes
    public void smallUtilities() {
        ArrayIterator<String> it = new ArrayIterator<>(new String[]{"a"});
        assertEquals("a", it.next());
        // After the only element, next throws NoSuchElementException, and hasNext then stays
        // false.
        assertThrows(NoSuchElementException.class, it::next);
        assertFalse(it.hasNext());
        // null sorts before any value, two nulls are equal, and 1 against 2 gives -1.
        assertEquals(Arrays.asList(0, -1, 1, -1), Arrays.asList(CompareKt.<Integer>compareNullable(null, null),
                CompareKt.compareNullable(null, 1), CompareKt.compareNullable(1, null), CompareKt.compareNullable(1, 2)));
        // An unknown scene name maps to 0, the same code as "pull_install".
        assertEquals(Arrays.asList(0, 1, 2, 3, 0), Arrays.asList(SceneTypesKt.codeForScene("pull_install"), SceneTypesKt.codeForScene("page_boost"),
                SceneTypesKt.codeForScene("pull_cool"), SceneTypesKt.codeForScene("page_charge"), SceneTypesKt.codeForScene("x")));
    }
}
