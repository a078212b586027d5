/*
 * Exercises NavNet operation handles against a server started once for the class: progress, result
 * and context set on a handle are read back through IntegerBox or Context out-parameters.
 * Out-of-range progress is refused, and a destroyed handle is rejected by destroy, get and cancel
 * alike.
 */
package com.ti.eps.navnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class OperationHandleTest extends EngineClient {
    @BeforeClass
    public static void start() throws Exception {
        // server and tmp are inherited from EngineClient; null gives the server no devices folder.
        server = EngineServer.client(tmp.getRoot(), null);
    }

    @Test
    public void anOperationHandleKeepsItsProgressResultAndContext() {
        OpHandle op = NavNet.createOperationHandle();
        assertNotNull(op);
        IntegerBox box = new IntegerBox();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.setOperationProgress(op, 5000));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getOperationProgress(op, box));
        assertEquals(5000, box.getValue());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.setOperationResult(op, -7));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getOperationResult(op, box));
        assertEquals(-7, box.getValue());
        Context context = new Context();
        // The check is only that 42 comes back unchanged through getOperationContext.
        context.setCPtr(42);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.setOperationContext(op, context));
        Context back = new Context();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getOperationContext(op, back));
        assertEquals(42, back.getCPtr());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.destroyOperationHandle(op));
    }

    @Test
    public void badProgressAndUnknownHandlesAreRefused() {
        OpHandle op = NavNet.createOperationHandle();
        // One past TI_NN_MAX_OPERATION_PROGRESS and -1 probe the allowed range from both sides.
        assertEquals(NavNet.TI_NN_ERR_ILLEGAL_ARGUMENT, NavNet.setOperationProgress(op, NavNet.TI_NN_MAX_OPERATION_PROGRESS + 1));
        assertEquals(NavNet.TI_NN_ERR_ILLEGAL_ARGUMENT, NavNet.setOperationProgress(op, -1));
        // The box starts at 5, so reading 0 shows the getter wrote it and both refused sets left
        // progress at 0.
        IntegerBox box = new IntegerBox(5);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getOperationProgress(op, box));
        assertEquals(0, box.getValue());

        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.destroyOperationHandle(op));
        // A second destroy fails because the first already released the handle.
        assertEquals(NavNet.TI_NN_ERR_INVALID_OPERATION, NavNet.destroyOperationHandle(op));
        assertEquals(NavNet.TI_NN_ERR_INVALID_OPERATION, NavNet.getOperationProgress(op, box));
        assertEquals(NavNet.TI_NN_ERR_INVALID_OPERATION, NavNet.cancelOperation(op));
    }
}
