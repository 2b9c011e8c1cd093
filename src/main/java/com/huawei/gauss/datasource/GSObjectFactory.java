package com.huawei.gauss.datasource;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Gauss datasource factory class.
 */
public class GSObjectFactory implements ObjectFactory {
    /**
     * Pool-size addresses copied into the pooling data source's extra properties, in addition to
     * the base settings.
     */
    private static final String[] CONNECTION_PROPERTIE = {"initialConnNum", "maxConnNum"};

    /**
     * 
     * @param object a Reference describing the data source to create.
     * @param name associated name.
     * @param nameCtx Name context of the object.
     * @param environment environment used in creating the object.
     * @return object Gauss data source, or null if the class name is not known.
     * @throws Exception if object is not a Reference.
     */
    @Override
    public Object getObjectInstance(Object object, Name name, Context nameCtx, Hashtable<?, ?> environment)
        throws Exception {
        // Throws ClassCastException when object is not a Reference. Unknown class names yield
        // null, which JNDI takes as "this factory cannot create it".
        if (((Reference) object).getClassName().equals("com.huawei.gauss.datasource.GSSimpleDataSource")) {
            return loadGSBaseDataSource(new GSSimpleDataSource(), (Reference) object);
        } else if (((Reference) object).getClassName().equals("com.huawei.gauss.datasource.GSConnectionPoolDataSource")) {
            return loadGSBaseDataSource(new GSConnectionPoolDataSource(), (Reference) object);
        } else if (((Reference) object).getClassName().equals("com.huawei.gauss.datasource.GSPoolingDataSource")) {
            return loadGSPoolingDataSource((Reference) object);
        } else {
            return null;
        }
    }

    /**
     * A loading gaussdb pool datasource method.<br />
     *
     * @param reference reference Address of Reference.
     * @return an new dataSource or this datasource has recorded.
     */
    private Object loadGSPoolingDataSource(Reference reference) {
        String dataSourceName = getProperty(reference, "dataSourceName");

        // A pooling data source is rebuilt only when the reference carries its registry name.
        if (dataSourceName == null) {
            return null;
        }

        // Repeated lookups of the same name share the registered instance instead of opening a
        // second pool.
        GSPoolingDataSource gaussPoolingDataSource = GSPoolingDataSource.getDataSource(dataSourceName);

        if (gaussPoolingDataSource != null) {
            return gaussPoolingDataSource;
        }

        gaussPoolingDataSource = new GSPoolingDataSource();
        // Registers the new instance under the name; throws IllegalArgumentException if another
        // instance already holds it.
        gaussPoolingDataSource.setDataSourceName(dataSourceName);

        loadGSBaseDataSource(gaussPoolingDataSource, reference);

        // to getting initial connection and max connection from reference.
        for (int index = 0; index < CONNECTION_PROPERTIE.length; index++) {
            String temp = getProperty(reference, CONNECTION_PROPERTIE[index]);
            if (temp != null) {
                gaussPoolingDataSource.getExtProperties().setProperty(CONNECTION_PROPERTIE[index], temp);
            }
        }

        return gaussPoolingDataSource;
    }

    /**
     * copy every non-null address of the reference into the data source properties.<br />
     *
     * @param dataSource to get this datasource properties set.
     * @param reference reference object has dataSource properties.
     * @return this datasource which has set properties.
     */
    protected Object loadGSBaseDataSource(GSDataSourceBase dataSource, Reference reference) {
        Enumeration<RefAddr> ref = reference.getAll();

        while (ref.hasMoreElements()) {
            RefAddr refAddr = ref.nextElement();
            // Addresses with null content are skipped. All others, including dataSourceName and
            // the pool sizes, land in prop as text.
            if (refAddr.getContent() != null) {
                dataSource.getProp()
                    .setProperty(refAddr.getType(), String.valueOf(refAddr.getContent()));
            }
        }
        if (reference.get("url") != null) {
            dataSource.setUrl(getProperty(reference, "url"));
        }

        return dataSource;
    }

    /**
     * read one address of the reference.<br />
     *
     * @param reference shall not be null.
     * @param stringName address type.
     * @return real content of Reference, or null if the address is absent.
     */
    protected String getProperty(Reference reference, String stringName) {
        // An address that is present but has null content yields the string "null", not null.
        return (reference.get(stringName) != null) ? String.valueOf(reference.get(stringName).getContent()) : null;
    }
}
