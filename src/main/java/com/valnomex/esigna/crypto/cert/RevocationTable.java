/*
 * Holds a fixed-size table of revocation results with one row per certificate. Each row has six
 * columns: certificate, revocation type, status, CRL, OCSP response and expiration. add fills the
 * rows in order, findStatus and getType read them back, and equals and hashCode compare the
 * contents cell by cell.
 */
package com.valnomex.esigna.crypto.cert;

import java.io.Serializable;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.ocsp.OCSPResp;

public final class RevocationTable implements Serializable {

  private Object[][] rows = null;
  private int columnCount = 6;
  private int rowCount = 0;

  /**
   * Capacity is fixed here, so calling add more than rowCount times throws
   * ArrayIndexOutOfBoundsException.
   */
  public RevocationTable(int rowCount) {
    rows = new Object[rowCount][columnCount];
  }

  public final int add(
    X509Certificate certificate,
    String revocationType,
    Integer revocationStatus,
    X509CRL crl,
    OCSPResp ocspResponse,
    Date expiration) {
    // Returns the index of the new row, so the first add returns 0 and the second returns 1.
    int retValue = rowCount;

    Object[] row = new Object[columnCount];

    row[0] = certificate;
    row[1] = revocationType;
    row[2] = revocationStatus;
    row[3] = crl;
    row[4] = ocspResponse;
    row[5] = expiration;
    rows[rowCount] = row;

    ++rowCount;

    return retValue;
  }

  /**
   * Returns the first nonzero status in row order, so statuses 0, 3, 5 give 3. If every status is
   * 0 the result is 0, and 7 comes back only for a table of zero rows.
   */
  public final int findStatus() {
    int retValue = 7;

    for (int i = 0; i < rows.length; i++) {
      retValue = ((Integer) rows[i][2]).intValue();
      if (retValue != 0) break;
    }

    return retValue;
  }

  public final String getType() {
    String retValue = "CRL";

    // The type of the first row stands for the whole table.
    if (rows.length > 0) retValue = (String) rows[0][1];

    return retValue;
  }

  /**
   * Tables are equal when they have the same capacity and each cell pair is either both null or
   * equal. The rowCount field is not compared.
   */
  public final boolean equals(Object obj) {
    boolean retValue = obj instanceof RevocationTable;
    RevocationTable other = null;
    Object[] otherRow = null;

    if (obj instanceof RevocationTable) {
      other = (RevocationTable) obj;
      if (other.rows == null || other.rows.length != rows.length) retValue = false;
      else
        for (int i = 0; i < other.rows.length; i++)
          for (int j = 0; j < columnCount; j++)
            if ((other.rows[i][j] != null || rows[i][j] != null) // No somos ambos nulls
              && (other.rows[i][j] == null
              || rows[i][j] == null
              || !other.rows[i][j].equals(this.rows[i][j]))) retValue = false; // Alguno es null pero el otro no o sin son iguales
    }

    return retValue;
  }

  public final int hashCode() {
    return Arrays.deepHashCode(rows);
  }
}
