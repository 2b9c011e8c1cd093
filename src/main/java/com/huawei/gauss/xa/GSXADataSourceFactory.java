/*
 * Rebuilds an XA data source from a JNDI Reference. getObjectInstance checks the reference's class
 * name and, only for GSXADataSource, creates a new instance and passes it with the reference to
 * the inherited loadGSBaseDataSource, whose result is returned.
 */
package com.huawei.gauss.xa;

import com.huawei.gauss.datasource.GSObjectFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;

/**
 * <p>
 * GSXADataSourceFactory uses facility provided by {@link javax.naming.spi.ObjectFactory} to create
 * and intialize {@link com.huawei.gauss.xa.GSXADataSource} object
 * </p>
 *
 * @see javax.naming.spi.ObjectFactory
 * @see com.huawei.gauss.xa.GSXADataSource
 */
public class GSXADataSourceFactory extends GSObjectFactory {
    public GSXADataSourceFactory() {
    }

    public Object getObjectInstance(Object object, Name name, Context nameCtx, Hashtable<?, ?> environment)
        throws Exception {
        Reference reference = (Reference) object;
        String className = reference.getClassName();

        // Any other class name yields null, which under the JNDI ObjectFactory contract means this
        // factory cannot create the object.
        if (className.equals("com.huawei.gauss.xa.GSXADataSource")) {
            return createXADataSource(reference);
        }

        return null;
    }

    private Object createXADataSource(Reference reference) {
        GSXADataSource xaDs = new GSXADataSource();
        return loadGSBaseDataSource(xaDs, reference);
    }
}
