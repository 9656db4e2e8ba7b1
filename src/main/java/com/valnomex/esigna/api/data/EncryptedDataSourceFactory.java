/*
 * Extends the DBCP data source factory so that the username and password entries of a JNDI
 * Reference are decrypted before the pool is built. getObjectInstance rewrites the Reference in
 * place through findDecryptAndReplace and then hands that same Reference to the superclass. Each
 * value is decrypted with CryptoToolbox, and the value is kept as given if decryption throws.
 */
package com.valnomex.esigna.api.data;

import com.valnomex.esigna.api.util.CryptoToolbox;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.apache.tomcat.dbcp.dbcp.BasicDataSourceFactory;

public class EncryptedDataSourceFactory  extends BasicDataSourceFactory
{

    @SuppressWarnings("rawtypes")
    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception
    {

                    // Objects that are not a Reference go to the superclass unchanged.
                    if (obj instanceof Reference)
                    {
                        findDecryptAndReplace((Reference) obj, "username", "password");
                    }

                    return super.getObjectInstance(obj, name, nameCtx, environment);
                }

                protected void findDecryptAndReplace(Reference ref, String ... keys) throws Exception
                {
                    List<String> keyArray = Arrays.asList(keys);

                    for (int i = 0; i < ref.size(); i++)
                    {
                        // Only entries whose type matches one of the keys are replaced. If a type
                        // appears more than once, each entry is decrypted.
                        if (keyArray.contains(ref.get(i).getType()))
                        {
                            RefAddr addr = ref.get(i);
                            ref.remove(i);
                            // Se reinserta en la misma posición para no saltar el siguiente elemento
                            ref.add(i, new StringRefAddr(addr.getType(), decrypt((String) addr.getContent())));
                        }
                    }
                }

                private String decrypt(String content)
                {
                    String decrypted = "";
                    try
                    {

                        decrypted = CryptoToolbox.Decrypt(content);

                    }
                    catch (Exception e)
                    {
                    	// A value that fails to decrypt is passed on as it was.
                    	decrypted = content;

                    }

                    return decrypted;
                }
    }
