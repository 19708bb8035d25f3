/*
 * Supplies the composer's objects: a data layer built from local email storage, an HTTP transport
 * and a Jackson JSON factory, and a presenter that wraps that data layer.
 */
package com.veldaren.rocketl.customcontent.email.composer;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.veldaren.rocketl.customcontent.email.EmailDataLocal;
import com.veldaren.rocketl.customcontent.email.base.ComposerContract;

class EmailComposerModule {

  ComposerContract.ComposerData provideEmailComposerData(
      EmailDataLocal local,
      HttpTransport httpTransport,
      JacksonFactory jacksonFactory) {
    return new ComposerDataImpl(local, httpTransport, jacksonFactory);
  }

  ComposerContract.ComposerPresenter provideEmailComposerPresenter(ComposerContract.ComposerData composerData) {
    return new ComposerPresenterImpl(composerData);
  }

}
