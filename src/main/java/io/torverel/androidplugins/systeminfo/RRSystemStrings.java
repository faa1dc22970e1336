package io.torverel.androidplugins.systeminfo;

import android.util.Log;

import java.util.Locale;

/**
 * This class is about localized system strings. These strings are used during
 * internal system popups, like a permission ask.
 * <p>
 * Note: this system requires an arbitrary amount of language and key row is
 * checked accordingly upon usage
 * <p>
 * The structure is composed of the following syntax: Key|en text|fr text|...
 * <p>
 * New languages can be added but make sure to adjust the enum value to the
 * system above accordingly
 */
public final class RRSystemStrings
{
    /**
     * The row separator
     */
    private static final String SEPARATOR = "\\|";

    /**
     * This string array stores all the localized strings
     */
    private static final String[] s_localizedSystemStrings =
            {
                    //STORAGE
                    "permission_title_storage|Storage permission|Accès au stockage|Speicherberechtigung|Premiso Almacenamiento|Permesso di memorizzazione|Разрешение на хранение|Permissão de Armazenamento|저장 허가|存储权限|ストレージ許可",
                    "permission_text1_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied.|L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé.|Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Erlaubnis verweigert wird.|Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso.|È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato.|Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится.|É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada.|게임의 나머지 부분을 설치하려면 저장소 권한이 필요합니다. 이 권한이 거부되면 %s 가 작동하지 않습니다.|存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。|ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。",
                    "permission_text2_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso. Para modificar los permisos, ve a Configuración/Aplicaciones/%s/Permisos.|È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|저장 허가는 게임의 설치를 완료하기위해 필요합니다. %s는 이 허가가 거절되면 론칭할 수 없습니다.허가를 수정하려면,설정/앱/%s/허가로 가십시오.|存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。想要更改权限，进入设置/应用/%s/权限。|ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。許可を変更するには、設定/アプリ/%s/で許可してください。",
                    //CALLS
                    "permission_title_calls|Call permission|Accès aux appels|Anrufberechtigung|Permiso Teléfono|Permesso del telefono|Разрешение на звонки|Permissão de Chamadas|전화걸기 허가|呼叫权限|通話許可",
                    "permission_text1_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied.|Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé.|Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird.|El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso.|È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso.|Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом.|Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada.|전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다.|出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。|安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。",
                    "permission_text2_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso. Para modificar este permiso, ve a Configuración/Aplicaciones/%s/Permisos.|È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다.허가를 수정하려면,설정/앱/%s/허가로 가십시오.|出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。想要更改权限，进入设置/应用/%s/权限。|安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。許可を変更するには、設定/アプリ/%s/で許可してください。",
                    //CONTACTS
                    "permission_title_contacts|Contacts permission|Accès aux contacts|Berechtigung für Kontakte|Permiso Contactos|Permesso dei contatti|Разрешение на использование контактов|Permissão de Contactos|연락처 허가|联系人权限|連絡許可",
                    "permission_text1_contacts|It is preferable to enable the Contacts permission to fully experience the game with Play Games.|Il est préférable d'autoriser l'accès aux contacts afin de profiter pleinement du jeu avec Play Games.|Es wird empfohlen die Berechtigung für Kontakte zu aktivieren, damit du das Spiel mit Play Games vollständig erleben kannst.|Es preferible habilitar el permiso para ver contactos para tener la experiencia completa de Play Games.|È preferibile concedere il permesso dei Contatti per poter usufruire a pieno del gioco con Play Games.|Рекомендуется включить разрешение на использование контактов, чтобы воспользоваться всеми преимуществами игры в Play Games.|É preferível activar a permissão dos Contactos para uma experiência completa do jogo com Play Games.|Play Games으로완전히경험하기위해연락처허가를켜는것이선호됩니다.|我们建议启用联系人权限，从而充分体验Play Games上的游戏乐趣。|Play Gamesで全機能を利用するには連絡許可を有効にすることをおすすめします。",
                    //LOCATION
                    "permission_title_location|Location permission|Accès à la localisation|Standortberechtigung|Permiso Ubicación|Permesso di localizzazione|Разрешение на позиционирование|Permissão de Localização|위치 허가|位置权限|位置情報許可",
                    "permission_text1_location|It is preferable to enable the Location permission to increase the chances of finding rewarded video ads.|Il est préférable d'autoriser l'accès à la localisation pour augmenter les chances de trouver des annonces vidéo récompensées.|Es wird empfohlen, die Standortberechtigung zu aktivieren, um die Chance zu erhöhen, dass belohnte Videowerbespots gefunden werden.|Es preferible habilitar el permiso Ubicación para aumentar las probabilidades de encontrar anuncios con recompensas.|È preferibile concedere il permesso di localizzazione per aumentare le possibilità di ricevere video pubblicitari premio.|Рекомедуется включить разрешение на позиционирование, чтобы увеличить вероятность нахождения видеообъявлений в качестве награды.|É preferível activar a permissão de Localização para aumentar as hipóteses de encontrar anúncios de recompensa.|수상을 받은 동영상 광고를 찾을 가능성을 증가시키기위해 위치 허가를 켜는 것이 선호됩니다.|我们建议启用位置权限，从而增加找到奖励视频广告的几率。|報酬ビデオ広告を見るチャンスを増やすため、位置情報許可を有効にすることをおすすめします。",
                    "permission_text2_location|It is preferable to enable the Location permission to increase the chances of finding rewarded video ads. To modify permissions, go to Settings/Apps/%s/Permissions.|Il est préférable d'autoriser l'accès à la localisation pour augmenter les chances de trouver des annonces vidéo récompensées. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|Es wird empfohlen, die Standortberechtigung zu aktivieren, um die Chance zu erhöhen, dass belohnte Videowerbespots gefunden werden. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|Es preferible habilitar el permiso Ubicación para aumentar las probabilidades de encontrar anuncios con recompensas. Para modificar los permisos, ve a Configuración/Aplicaciones/%s/Permisos.|È preferibile concedere il permesso di localizzazione per aumentare le possibilità di ricevere video pubblicitari premio. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|Рекомедуется включить разрешение на позиционирование, чтобы увеличить вероятность нахождения видеообъявлений в качестве награды. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|É preferível activar a permissão de Localização para aumentar as hipóteses de encontrar anúncios de recompensa. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|수상을 받은 동영상 광고를 찾을 가능성을 증가시키기위해 위치 허가를 켜는 것이 선호됩니다.허가를 수정하려면,설정/앱/%s/허가로 가십시오.|我们建议启用位置权限，从而增加找到奖励视频广告的几率。想要更改权限，进入设置/应用/%s/权限。|報酬ビデオ広告を見るチャンスを増やすため、位置情報許可を有効にすることをおすすめします。許可を変更するには、設定/アプリ/%s/で許可してください。",
                    //INTERACTIVE BUTTONS
                    "permission_button_closegame|CLOSE GAME|FERMER LE JEU|SPIEL SCHLIESSEN|CERRAR JUEGO|ESCI DAL GIOCO|ЗАКРЫТЬ ИГРУ|FECHAR JOGO|게임 닫기|关闭游戏|ゲームを閉じる",
                    "permission_button_retry|RETRY|RECOMMENCER|ERNEUT VERSUCHEN|REINTENTAR|RIPROVA|ПОВТОРИТЬ|TENTAR NOVAMENTE|다시하기|再次一次|リトライ",
                    "permission_button_settings|SETTINGS|PARAMÈTRES|EINSTELLUNGEN|CONFIGURACIÓN|IMPOSTAZIONI|НАСТРОЙКИ|DEFINIÇÕES|설정|设置|設定",
                    "permission_button_imsure|I’M SURE|JE SUIS SÛR(E)|ICH BIN MIR SICHER|ESTOY SEGURO|SONO SICURO|Я УВЕРЕН|TENHO A CERTEZA|확신해요|我确定|確かです",
                    "permission_button_ok|OK|OK|OK|OK|OK|OK|OK|확인|好|OK"
            };

    /**
     * The order of the enum must be respected in the localized systems string,
     * depending on which language is available
     */
    private static final LanguageCode[] LANGUAGE_ORDER =
            {
                    LanguageCode.EN,
                    LanguageCode.FR,
                    LanguageCode.DE,
                    LanguageCode.ES,
                    LanguageCode.IT,
                    LanguageCode.RU,
                    LanguageCode.PT,
                    LanguageCode.KO,
                    LanguageCode.ZH,
                    LanguageCode.JA,
            };

    /**
     * Retrieves the index of the current system language into the defined order
     * of available languages. Returns -1 on failure. Note that this will always
     * just check the device language and nothing else
     *
     * @return index of current language or -1 on fail
     */
    private static int GetCurrentLanguageIndex()
    {
        LanguageCode currentLanguage = GetDeviceLanguageCode();

        // The index returned here is the column position within each table row, minus the key
        // column. LANGUAGE_ORDER must therefore list languages in exactly the column order of
        // s_localizedSystemStrings, not in enum order. DE and ES come in that order in the table,
        // even though the if chain below tests ES first.
        for (int i = 0; i < LANGUAGE_ORDER.length; i++)
        {
            if (LANGUAGE_ORDER[i] == currentLanguage)
            {
                return i;
            }
        }

        // Callers treat -1 as "use English", i.e. column index 0.
        return -1;
    }

    /**
     * Retrieves the language code of the currently running system context and
     * returns it. By default it always returns the Base EN language
     *
     * @return current language
     */
    private static LanguageCode GetDeviceLanguageCode()
    {
        // Only the language part of the default locale is used, so region variants collapse into
        // one column. pt_BR and pt_PT both read the PT column, and zh_TW reads the same ZH column
        // as zh_CN. The locale is read on every lookup, so a locale change while running applies
        // to the next call.
        String currentLanguage = Locale.getDefault().getLanguage();

        if (currentLanguage.equals("en"))
        {
            return LanguageCode.EN;
        }
        else if (currentLanguage.equals("fr"))
        {
            return LanguageCode.FR;
        }
        else if (currentLanguage.equals("es"))
        {
            return LanguageCode.ES;
        }
        else if (currentLanguage.equals("de"))
        {
            return LanguageCode.DE;
        }
        else if (currentLanguage.equals("it"))
        {
            return LanguageCode.IT;
        }
        else if (currentLanguage.equals("ru"))
        {
            return LanguageCode.RU;
        }
        else if (currentLanguage.equals("pt"))
        {
            return LanguageCode.PT;
        }
        else if (currentLanguage.equals("ko"))
        {
            return LanguageCode.KO;
        }
        else if (currentLanguage.equals("zh"))
        {
            return LanguageCode.ZH;
        }
        else if (currentLanguage.equals("ja"))
        {
            return LanguageCode.JA;
        }

        // Any language outside the ten listed ones, such as "nl", gets English text. Because of
        // this, GetCurrentLanguageIndex only returns -1 when the enum and LANGUAGE_ORDER disagree.
        return LanguageCode.EN;
    }

    /**
     * Obtains the localized string for a given key based on the key's side and
     * current language code. If the current language code is not in the
     * secondary side of the system, this will default to EN value (0)
     *
     * @param key key to seek out
     * @return present language string
     */
    public static String GetKey(String key)
    {
        int currentLanguageIndex = GetCurrentLanguageIndex();

        // Unreachable with the current code, because GetDeviceLanguageCode falls back to EN and
        // every LanguageCode appears in LANGUAGE_ORDER. It only matters if an enum value is added
        // without being listed in LANGUAGE_ORDER.
        if (currentLanguageIndex == -1) //default EN
        {
            currentLanguageIndex = 0;
        }

        // The language index is resolved before the row lookup, so it is computed even for keys
        // that turn out to be missing.
        String[] row = GetKeyRow(key);

        if (row != null)
        {
            // Column count minus the key column. For the current table each row splits into 11
            // parts, so rowLength is 10, matching the ten entries of LANGUAGE_ORDER.
            int rowLength = row.length - 1; //trim key bit out and sync considering EN base mode

            if (rowLength == LANGUAGE_ORDER.length)
            {
                // Column 0 holds the key, so language index i lives at column i + 1. For example,
                // FR at index 1 reads column 2 ("Accès au stockage" for permission_title_storage).
                return row[currentLanguageIndex + 1]; //+1 due to the row's key which doesn't count in array[]
            }
            else
            {
                Log.i("quavera", "Language count and row count does not match! Defaulting to english ...");

                // Taken when a row's column count differs from LANGUAGE_ORDER. Column 1 holds the
                // English text, so a row with one translation too few or too many shows English in
                // every language.
                return row[1];
            }
        }

        Log.i("quavera", "RRSystemStrings::Can't find key:" + key);

        // An unknown key yields an empty string, never null, so callers can format or display the
        // result without a null check. They cannot tell a missing key from an empty translation,
        // however.
        return "";
    }

    /**
     * Obtains the localized row values for a given key. Returns null on fail.
     *
     * @param key key to seek out
     * @return localized string row
     */
    private static String[] GetKeyRow(String key)
    {
        // Linear scan that re-splits every row it passes on each call, so a lookup costs the whole
        // table in the worst case. When two rows share a key, only the first one is ever returned.
        for (int i = 0; i < s_localizedSystemStrings.length; i++)
        {
            // SEPARATOR is a regex, hence the escaped pipe; an unescaped "|" would split between
            // every character. Translated text must never contain a literal pipe, or every later
            // column shifts by one and the count check above fails. Trailing empty columns are
            // dropped by split, so a row ending in "|" also counts as one short.
            String[] dividedRow = s_localizedSystemStrings[i].split(SEPARATOR);

            // Exact, case-sensitive match against the key column. A null key throws here instead
            // of reaching the not-found path.
            if (dividedRow[0].equals(key)) //primary key always being located at i=0
            {
                return dividedRow;
            }

        }

        return null;
    }


    /**
     * The types of language codes this equates to
     */
    private enum LanguageCode
    {
        /**
         * The order of these constants is not used for lookup; only LANGUAGE_ORDER decides the
         * column. A new language needs a constant here, an entry in LANGUAGE_ORDER, a branch in
         * GetDeviceLanguageCode, and one extra column in every table row. Otherwise each row fails
         * the count check and returns its key.
         */
        EN,
        FR,
        DE,
        ES,
        IT,
        RU,
        PT,
        KO,
        ZH,

        JA
    }
}
