/*
 * Decides whether a certificate's key usage flags pass a list of filters built up by the add
 * methods. Each FilterMask holds a nine-slot wanted array, a nine-slot forced array, a negate flag
 * and a strict flag. The slot order matches the X.509 KeyUsage bits: slot 0 is digital signature,
 * slot 1 is non-repudiation, and slots 2 and 3 are key and data encipherment.
 * applyFilterToCertificateMask runs each stored mask through matchesUsages and ANDs the results,
 * so filters must be added before it is called, and the order in which they are added does not
 * change the outcome.
 */
package com.valnomex.esigna.crypto.components;

import com.valnomex.esigna.api.util.LogToolbox;

import java.util.ArrayList;

/**
 * Objeto que encapsula el comportamiento de las maskaras de filtrado de certificado
 * por keyUsages
 *
 * 
 */
public class CertificateFilterMask
{
  /**
   * Filter names understood by FilterMask and addCustomCertKeyUsageFilter. The constructor
   * lowercases its argument before comparing, so these values must stay lowercase to be matched.
   */
  public static String NON_REPUDIATION_FILTER = "nonrepudiation";
  public static String ONLY_NON_REPUDIATION_FILTER = "onlynonrepudiation";
  public static String ONLY_CIPHER_FILTER = "onlycipher";
  public static String CIPHER_FILTER = "cipher";
  
  public static String DIGITAL_SIGNATURE_FILTER = "digitalsignature";
  public static String ONLY_DIGITAL_SIGNATURE_FILTER = "onlydigitalsignature";
  public static String ALL_KEYUSAGES_FILTER = "allusages";
  
  /**
   * Certificate type for which matchesUsages refuses to pass a wanted, unforced usage that the
   * certificate lacks.
   */
  public static String AC_DNIE_TYPE = "ac_dnie";
   
  /**
   * Set only by addAllUsagesFilter and never cleared. Adding allusages through
   * addCustomCertKeyUsageFilter leaves it false.
   */
  private boolean allUsages = false;
  /**
   * FilterMask entries kept in insertion order. Duplicates are kept, which does not change the AND
   * result.
   */
  private ArrayList filters = new ArrayList();

  /**  LOG de la clase */
  private static final LogToolbox log = LogToolbox.createLogInstance(CertificateFilterMask.class.getName());
  /**
   * Añade un filtro a la lista de filtros
   * 
   * @param filter Filtro a añadir en la lista
   */
  public void addFilter(FilterMask filter)
  {
    try
    {
      filters.add(filter);
    }
    catch (Exception ex)
    {
      log.errorWithTrace("", ex);
    }
  }

  public void addAllUsagesFilter()
  {
    filters.add(new FilterMask(ALL_KEYUSAGES_FILTER, false, false));
    this.allUsages = true;
  }

  /**
   * Wants digital signature, plus a negated strict ONLY_CIPHER mask that rejects encipherment-only
   * certificates (see addSignatureFilter).
   */
  public void addAuthenticationFilter()
  {
    filters.add(new FilterMask(DIGITAL_SIGNATURE_FILTER, false, false));
    filters.add(new FilterMask(ONLY_CIPHER_FILTER, true, true));
  }

  /**
   * Only the unforced digital signature mask. For any type other than ac_dnie, matchesUsages
   * passes a certificate even when it lacks that usage.
   */
  public void addAuthenticationFilterWithCipher()
  {
    filters.add(new FilterMask(DIGITAL_SIGNATURE_FILTER, false, false));
  }

  public void addSignatureFilter()
  {
    filters.add(new FilterMask(NON_REPUDIATION_FILTER, false, false));
    // The negated strict ONLY_CIPHER mask rejects a certificate whose slots 0 and 1 are clear and
    // slot 2 is set, because matchesUsages returns true at the first forced slot where both arrays
    // are true and never reaches slots 3 to 8. For example, {F,T,F,...} mismatches at slot 1, the
    // strict mask returns false, the negation makes it true, and the certificate passes.
    filters.add(new FilterMask(ONLY_CIPHER_FILTER, true, true));
  }

  public void addCipherOnlyFilter()
  {
    // Neither negated nor strict, so a mismatch does not stop the scan. For {T,F,T,F,...}, slot 0
    // records false, but slot 2 is set in both arrays and returns true.
    filters.add(new FilterMask(ONLY_CIPHER_FILTER, false, true));
  }

  /**
   * Aplica los diferentes filtros de la lista de filtros a la máscara especificad
   * Los filtros se aplican secuencialmente y utilizando conectores lógicos AND
   * 
   * @param keyUsages Máscara de usos de las claves a la que hay que aplicar 
   *                  los filtros
   *                  
   * @return Cierto si la máscara ha pasado todos los filtros
   */
  public boolean applyFilterToCertificateMask(boolean[] keyUsages, String certType)
  {
    // With an empty list every certificate passes. An exception caught below returns whatever
    // value had been reached so far.
    boolean returnValue = false;
    try
    {
      if (filters.size() > 0)
      {
        for (int i = 0; i < filters.size(); i++)
        {
          // The first mask seeds the result and later masks are ANDed onto it. Once the result is
          // false, && skips matchesUsages for the remaining masks. A negated mask inverts only its
          // own match.
          if (i == 0)
          {
            if (((FilterMask)filters.get(i)).isNegate())
              returnValue = !matchesUsages(keyUsages, ((FilterMask)filters.get(i)).getKeyUsages(), ((FilterMask)filters.get(i)).getForceUsages(), certType, ((FilterMask)filters.get(i)).isStrict());
            else
              returnValue = matchesUsages(keyUsages, ((FilterMask)filters.get(i)).getKeyUsages(), ((FilterMask)filters.get(i)).getForceUsages(), certType, ((FilterMask)filters.get(i)).isStrict());
          }
          else
          {
            if (((FilterMask)filters.get(i)).isNegate())
              returnValue = returnValue && (!matchesUsages(keyUsages, ((FilterMask)filters.get(i)).getKeyUsages(), ((FilterMask)filters.get(i)).getForceUsages(), certType, ((FilterMask)filters.get(i)).isStrict()));
            else
              returnValue = returnValue && (matchesUsages(keyUsages, ((FilterMask)filters.get(i)).getKeyUsages(), ((FilterMask)filters.get(i)).getForceUsages(), certType, ((FilterMask)filters.get(i)).isStrict()));
          }
        }
      }
      else
        returnValue = true;
    }
    catch (Exception ex)
    {
      log.errorWithTrace("", ex);
    }
    return returnValue;
  }

  /**
   * Devuelve cierto si la máscara de KeyUsages del certificado que se está verificando y la máscara
   * de filtros coinciden
   * 
   * @param keyUsages KeyUsages del certificado a verificar
   * @param filterKeyUsages KeyUsages del filtro que se aplica al certificado
   * @param keyUsagesMasked Máscara de forzado de coincidencias
   * @return Cierto si las KeyUsages coinciden, falso en caso contrario
   */
  private boolean matchesUsages(boolean[] keyUsages, boolean[] filterKeyUsages, boolean[] keyUsagesMasked, String certType, boolean strict)
  {
    // Scans the filter slots in order. At a forced slot, a mismatch records false and, if strict,
    // returns false at once; a slot where both arrays are true returns true at once. Slots that
    // are neither forced nor wanted are ignored, and the last recorded value is returned, or false
    // if none was recorded.
    boolean returnValue = false;
    try
    {
      // The length comes from filterKeyUsages. A shorter certificate or forced array throws, and
      // the catch then returns the value reached so far.
      for (int i = 0; i < filterKeyUsages.length; i++)
      {
        if (keyUsagesMasked[i])
        {
          if (filterKeyUsages[i] ^ keyUsages[i])
          {
            returnValue = false;

            if (strict)
            {
              return returnValue;
            }
          }
          else if (filterKeyUsages[i])
          {
            return true;
          }
        }
        else if (filterKeyUsages[i])
        {
          if (keyUsages[i])
          {
            return true;
          }
          else if (!CertificateFilterMask.isAcDnieType(certType))
            returnValue = true;
          else
            returnValue = false;
        }
      }
    }
    catch (Exception ex)
    {
      log.errorWithTrace("", ex);
    }
    return returnValue;
  }

  /**
   * Exact, case-sensitive comparison. A null certType throws inside the try and is treated as not
   * ac_dnie.
   */
  private static boolean isAcDnieType(String certType)
  {
    boolean returnValue = false;
    try
    {
      if (certType.equals(CertificateFilterMask.AC_DNIE_TYPE))
        returnValue = true;
    }
    catch (Exception ex)
    {
      log.errorWithTrace("", ex);
    }
    return returnValue;
  }

  /**
   * Clase que encapsula una máscara utilizada para ser aplicada sobre una máscara de certificados
   * 
   * 
   */
  public class FilterMask
  {
    private boolean[]	keyUsages;
    /**
     * Slots where the certificate must agree exactly with keyUsages, as checked in matchesUsages.
     */
    private boolean[]	forceUsages;
    private boolean	negate;
    public boolean strict;

    /**
     * Names that match no branch, allusages included, fall through to the last branch: every slot
     * is wanted and none is forced. FilterMask is an inner class, so code outside
     * CertificateFilterMask needs an instance to create one, as in mask.new FilterMask(...).
     */
    public FilterMask(String keyUsages, boolean negate, boolean strict)
    {
      if (keyUsages.toLowerCase().equals(NON_REPUDIATION_FILTER))
      {
        this.keyUsages = new boolean[]{false, true, false, false, false, false, false, false, false};
        this.forceUsages = new boolean[]{false, false, false, false, false, false, false, false, false};
      }
      else if (keyUsages.toLowerCase().equals(ONLY_NON_REPUDIATION_FILTER))
      {
        this.keyUsages = new boolean[]{false, true, false, false, false, false, false, false, false};
        this.forceUsages = new boolean[]{false, true, false, false, false, false, false, false, false};
      }
      else if (keyUsages.toLowerCase().equals(CIPHER_FILTER))
      {
        this.keyUsages = new boolean[]{false, false, true, true, false, false, false, false, false};
        this.forceUsages = new boolean[]{false, false, true, true, false, false, false, false, false};
      }
      else if (keyUsages.toLowerCase().equals(ONLY_CIPHER_FILTER))
      {
        this.keyUsages = new boolean[]{false, false, true, true, false, false, false, false, false};
        // All nine slots are forced, so every slot must agree with the certificate unless a slot
        // set in both arrays is reached first.
        this.forceUsages = new boolean[]{true, true, true, true, true, true, true, true, true};
      }
      else if (keyUsages.toLowerCase().equals(DIGITAL_SIGNATURE_FILTER))
      {
        this.keyUsages = new boolean[]{true, false, false, false, false, false, false, false, false};
        this.forceUsages = new boolean[]{false, false, false, false, false, false, false, false, false};
      }
      else if (keyUsages.toLowerCase().equals(ONLY_DIGITAL_SIGNATURE_FILTER))
      {
        this.keyUsages = new boolean[]{true, false, false, false, false, false, false, false, false};
        this.forceUsages = new boolean[]{true, false, false, false, false, false, false, false, false};
      }
      else
      {
        // Cualquier otro valor se trata como todos los usos
        keyUsages.toLowerCase().equals(ALL_KEYUSAGES_FILTER);
        this.keyUsages = new boolean[]{true, true, true, true, true, true, true, true, true};
        this.forceUsages = new boolean[]{false, false, false, false, false, false, false, false, false};
      }
      
      this.negate = negate;
      this.strict = strict;
    }

    /**
     * Keeps the caller's arrays without copying them, so later changes by the caller alter this
     * mask. Negate stays false.
     */
    public FilterMask(boolean[] keyUsages, boolean[] forceUsages, boolean strict)
    {
      this.keyUsages = keyUsages;
      this.forceUsages = forceUsages;
      this.strict = strict;
    }

    public boolean isNegate()
    {
      return negate;
    }

    public boolean[] getKeyUsages()
    {
      return keyUsages;
    }

    public boolean[] getForceUsages()
    {
      return forceUsages;
    }

    public boolean isStrict()
    {
      return strict;
    }

    public void setNegate(boolean negate)
    {
      this.negate = negate;
    }

    public void setKeyUsages(boolean[] keyUsages)
    {
      this.keyUsages = keyUsages;
    }

    public void setForceUsages(boolean[] forceUsages)
    {
      this.forceUsages = forceUsages;
    }

    public void setStrict(boolean strict)
    {
      this.strict = strict;
    }
  }

  public boolean isAllUsages()
  {
    return allUsages;
  }

  /**
   * Accepts only names that match a constant exactly, case included, unlike the lowercasing
   * constructor. Null and unknown names are dropped without a log entry, and the mask added is
   * never negated or strict.
   */
  public void addCustomCertKeyUsageFilter(String filter)
  {
    if (filter != null)
    {
      boolean valid = false;

      String filterName = filter;
      if (filter.equals(NON_REPUDIATION_FILTER) || filterName.equals(ONLY_NON_REPUDIATION_FILTER) || filterName.equals(ONLY_CIPHER_FILTER) || filterName.equals(CIPHER_FILTER) || filterName.equals(DIGITAL_SIGNATURE_FILTER) || filterName.equals(ONLY_DIGITAL_SIGNATURE_FILTER) || filterName.equals(ALL_KEYUSAGES_FILTER))
        valid = true;

      if (valid)
      {
        filters.add(new FilterMask(filter, false, false));
      }
    }
  }
}
