/*
 * Exposes the e2e Key as a Flow and a current nullable value, with setters for it and NameFormat.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.NameFormat
import java.security.Key
import kotlinx.coroutines.flow.Flow

interface SecureRepository {
   val e2eKeyAsFlow: Flow<Key?>
   val e2eKeyValue: Key?
   fun updateE2eKey(e2eKey: Key)
   fun updateNameFormat(nameFormat: NameFormat)
}
