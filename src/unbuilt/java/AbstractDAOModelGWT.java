import com.valnomex.esigna.api.data.PropertyContainer;

import java.io.Serializable;

/** Serializable base class for the GWT DAO model classes **/
public abstract class AbstractDAOModelGWT
  implements PropertyContainer, Serializable
{
  
}
