/*
 * Binds the certificate selection command to the certificate request view and, in main, builds a
 * sample selection request and passes it to request. The sample carries Spanish locale, colour and
 * font settings and a list of a hundred identical test certificates as the view data. The command
 * gets its parameters only after they are fully built, and request is called last.
 */
package com.valnomex.esigna.desktop.gui.swing.certificates;

import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class CertificateController extends Controller {

    public CertificateController() {
        // Both the command and the view are given by their fully qualified class names.
        registerView(CertificateSelectCommand.class.getName(), CertificateRequestView.class.getName());
    }

    public static void main(String[] args) {
        UIDefaults defaults = UIManager.getDefaults();
        // Takes the look and feel's label font so the sample can enlarge it to 14 points with
        // deriveFont.
        Font defaultFont = defaults.getFont("Label.font");

        // test for CertificateSelectCommand
        CertificateSelectCommand command = new CertificateSelectCommand();

        ViewParameters params = new ViewParameters();
        params.setShowTitle(true);

        UIParameters uiparams = new UIParameters();
        uiparams.setLanguage(new Locale("es"));
        uiparams.setFont(defaultFont.deriveFont(14f));
        uiparams.setBackgroundColor(Color.RED);
        uiparams.setForegroundColor(Color.WHITE);
        uiparams.setContainerColor(Color.WHITE);

        params.setUiparams(uiparams);

        // Set of available certificates
        List<CertificateBean> certs = new ArrayList<CertificateBean>();
        // Builds 100 identical beans; both dates come from new Date() at creation, so the since
        // and to values show nearly the same time.
        for (int i = 0; i < 100; i++) {
            CertificateBean certBean = new CertificateBean();
            // The "windows" argument has no effect on the icon that gets loaded.
            certBean.setRepositoryImg("windows");
            certBean.setCommonName("testuser");
            certBean.setIssuerName("Issuer");
            certBean.setSubjectName("Usuario de Prueba");
            certBean.setNotAfter(new Date().toString());
            certBean.setNotBefore(new Date().toString());
            certs.add(certBean);
        }
        // The list becomes the view data, so the view receives CertificateBean instances.
        params.setViewData(certs);

        command.setParams(params);

        CertificateController controller = new CertificateController();
        controller.request(command);

    }

}
