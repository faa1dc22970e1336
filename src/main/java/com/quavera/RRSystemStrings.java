/*
 * Looks up user-facing text for permission prompts and their buttons, in one of ten languages
 * picked from the device's default locale. The strings live in one array of rows, each holding a
 * key followed by one translation per language, separated by vertical bars. GetKey maps the locale
 * to a column index through GetDeviceLanguageCode and GetCurrentLanguageIndex, finds the row
 * through GetKeyRow, and returns that column's text. There is no shared mutable state. Every
 * lookup re-reads the locale and re-splits rows, so a locale change takes effect on the next call.
 */
package com.quavera;

import android.util.Log;

import java.util.Locale;

/**
 * Static-only holder with no instances. GetKey is the only public entry point, and any "%s"
 * placeholders in its result are left for the caller to fill in.
 */
public final class RRSystemStrings
{
    /**
     * The enum's declaration order is not used for lookups. LANGUAGE_ORDER alone decides which
     * column of a row belongs to which language.
     */
    private enum LanguageCode
    {
        EN, FR, DE, ES, IT, RU, PT, KO, ZH, JA
    }

    /**
     * Must list languages in the same order as the translation columns in every row, after the key
     * column. Reordering this array without reordering every row's translations would make GetKey
     * return text in the wrong language.
     */
    private static final LanguageCode LANGUAGE_ORDER[] =
    {
        LanguageCode.EN, LanguageCode.FR, LanguageCode.DE, LanguageCode.ES,  LanguageCode.IT,
        LanguageCode.RU, LanguageCode.PT, LanguageCode.KO, LanguageCode.ZH, LanguageCode.JA
    };

    /**
     * Written as a regex because String.split takes a pattern, and a bare "|" would match the
     * empty string between every character. Translations must not contain a vertical bar
     * themselves, or the row gains an extra column and fails the column-count check in GetKey.
     */
    private static final String SEPARATOR = "\\|";

    /* Each similar resources set are separated by a '|' character, please follow the current layout.
     * "MY_ID|EN|FR|DE|ES|IT..."
     */
    private static final String s_localizedSystemStrings[] =
            {
             "permission_title_storage|Storage permission|Accès au stockage|Speicherberechtigung|Premiso Almacenamiento|Permesso di memorizzazione|Разрешение на хранение|Permissão de Armazenamento|저장 허가|存储权限|ストレージ許可",

             "permission_text1_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied.|"
             +"L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé.|"
             +"Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Erlaubnis verweigert wird.|"
             +"Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso.|"
             +"È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato.|"
             +"Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится.|"
             +"É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada.|"
             +"저장 허가는 게임의 설치를 완료하기위해 필요합니다. %s는 이 허가가 거절되면 론칭할 수 없습니다.|"
             +"存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。|"
             +"ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。",


             "permission_text2_storage|Storage Permission is required to finish installing the game. %s will not be able to launch if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|"
             +"L'accès au stockage est nécessaire pour terminer l'installation du jeu. %s ne pourra pas être lancé si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|"
             +"Um die Installation des Spiels abschließen zu können, wird die Speicherberechtigung benötigt. %s kann nicht gestartet werden, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|"
             +"Se necesita permiso de almacenamiento para terminar de instalar el juego. %s no podrá iniciar si se niega el permiso. Para modificar los permisos, ve a Configuración/Aplicaciones/%s/Permisos.|"
             +"È richiesto il Permesso di Memorizzazione per completare l'installazione del gioco. %s non potrà essere avviato se il permesso viene negato. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|"
             +"Разрешение на хранение требуется, чтобы завершить установку игры. Если данное разрешение отклонить, %s не запустится. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|"
             +"É necessária Permissão de Armazenamento para acabar de instalar o jogo. Não será possível iniciar o %s se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|"
             +"저장 허가는 게임의 설치를 완료하기위해 필요합니다. %s는 이 허가가 거절되면 론칭할 수 없습니다."
             +"허가를 수정하려면,설정/앱/%s/허가로 가십시오.|"
             +"存储权限是完成游戏安装所必需的。如果此权限被拒绝，%s将无法启动。想要更改权限，进入设置/应用/%s/权限。|"
             +"ゲームのインストールを完了するには、ストレージ許可が必要です。許可しなければ、%sを起動することはできません。許可を変更するには、設定/アプリ/%s/で許可してください。",


             "permission_title_calls|Call permission|Accès aux appels|Anrufberechtigung|Permiso Teléfono|Permesso del telefono|Разрешение на звонки|Permissão de Chamadas|전화걸기 허가|呼叫权限|通話許可",

             "permission_text1_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied.|"
             +"Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé.|"
             +"Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird.|"
             +"El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso.|"
             +"È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso.|"
             +"Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом.|"
             +"Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada.|"
             +"전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다.|"
             +"出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。|"
             +"安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。",

             "permission_text2_calls|Phone permissions are required for security reasons. Certain game features will not work properly if this permission is denied. To modify permissions, go to Settings/Apps/%s/Permissions.|"
             +"Les accès aux appels sont nécessaires pour des raisons de sécurité. Certaines fonctionnalités du jeu ne fonctionneront pas correctement si cet accès est refusé. Pour modifier les autorisations, allez dans Paramètres/Applications/%s/Autorisations.|"
             +"Die Anrufberechtigung wird aus Sicherheitsgründen benötigt. Bestimmte Funktionen des Spiels werden nicht richtig funktionieren, wenn diese Berechtigung verweigert wird. Gehe zu Einstellungen/Apps/%s/Berechtigungen, um die Berechtigungen zu verändern.|"
             +"El permiso de teléfono se necesita por razones de seguridad. Algunas características del juego no funcionarán adecuadamente se no se otorga este permiso. Para modificar este permiso, ve a Configuración/Aplicaciones/%s/Permisos.|"
             +"È richiesto il permesso del telefono per motivi di sicurezza. Alcune funzioni del gioco non potranno essere eseguite correttamente se verrà negato il permesso. Per modificare i permessi, vai su Impostazioni/Applicazioni/%s/Permessi.|"
             +"Разрешение на звонки требуется по причинам безопасности. Если данное разрешение отклонить, некоторые функции игры не будут работать должным образом. Для изменения разрешений откройте Настройки/Приложения/%s/Разрешения.|"
             +"Permissões de Telefone são necessárias por razões de segurança. Algumas funcionalidades de jogo não irão funcionar na perfeição se esta permissão for negada. Para modificar permissões, vai às Definições/Apps/%s/Permissões.|"
             +"전화 허가는 보안의 이유로 필요합니다.특정의 게임 특징은 이 허가가 거절되면 올바르게 작동하지 않습니다."
             +"허가를 수정하려면,설정/앱/%s/허가로 가십시오.|"
             +"出于安全考虑，电话权限是必需的。如果此权限被拒绝，部分游戏功能将无法正常使用。想要更改权限，进入设置/应用/%s/权限。|"
             +"安全上の理由で、通話許可が必要です。これを許可しないと、適切に起動しないゲーム機能があります。許可を変更するには、設定/アプリ/%s/で許可してください。",


             "permission_title_contacts|Contacts permission|Accès aux contacts|Berechtigung für Kontakte|Permiso Contactos|Permesso dei contatti|Разрешение на использование контактов|Permissão de Contactos|연락처 허가|联系人权限|連絡先許可",

             "permission_text1_contacts|It is preferable to enable the Contacts permission to fully experience the game with Play Games.|"
             +"Il est préférable d'autoriser l'accès aux contacts afin de profiter pleinement du jeu avec Play Games.|"
             +"Es wird empfohlen die Berechtigung für Kontakte zu aktivieren, damit du das Spiel mit Play Games vollständig erleben kannst.|"
             +"Es preferible habilitar el permiso para ver contactos para tener la experiencia completa de Play Games.|"
             +"È preferibile concedere il permesso dei Contatti per poter usufruire a pieno del gioco con Play Games.|"
             +"Рекомендуется включить разрешение на использование контактов, чтобы воспользоваться всеми преимуществами игры в Play Games.|"
             +"É preferível activar a permissão dos Contactos para uma experiência completa do jogo com Play Games.|"
             +"Play Games으로완전히경험하기위해연락처허가를켜는것이선호됩니다.|"
             +"我们建议启用联系人权限，从而充分体验Play Games上的游戏乐趣。|"
             +"Play Gamesで全機能を利用するには連絡許可を有効にすることをおすすめします。",



             "permission_title_location|Location permission|Accès à la localisation|Standortberechtigung|Permiso Ubicación|Permesso di localizzazione|Разрешение на позиционирование|Permissão de Localização|위치 허가|位置权限|位置情報許可",

             "permission_text1_location|It is preferable to enable the Location permission to increase the chances of finding rewarded video ads.|"
             +"Il est préférable d'autoriser l'accès à la localisation pour augmenter les chances de trouver des annonces vidéo récompensées.|"
             +"Es wird empfohlen, die Standortberechtigung zu aktivieren, um die Chance zu erhöhen, dass belohnte Videowerbespots gefunden werden.|"
             +"Es preferible habilitar el permiso Ubicación para aumentar las probabilidades de encontrar anuncios con recompensas.|"
             +"È preferibile concedere il permesso di localizzazione per aumentare le possibilità di ricevere video pubblicitari premio.|"
             +"Рекомедуется включить разрешение на позиционирование, чтобы увеличить вероятность нахождения видеообъявлений в качестве награды.|"
             +"É preferível activar a permissão de Localização para aumentar as hipóteses de encontrar anúncios de recompensa.|"
             +"수상을 받은 동영상 광고를 찾을 가능성을 증가시키기위해 위치 허가를 켜는 것이 선호됩니다.|"
             +"我们建议启用位置权限，从而增加找到奖励视频广告的几率。|"
             +"報酬ビデオ広告を見るチャンスを増やすため、位置情報許可を有効にすることをおすすめします。",


            "permission_button_closegame|CLOSE GAME|FERMER LE JEU|SPIEL SCHLIESSEN|CERRAR JUEGO|ESCI DAL GIOCO|ЗАКРЫТЬ ИГРУ|FECHAR JOGO|게임 닫기|关闭游戏|ゲームを閉じる",

            "permission_button_retry|RETRY|RECOMMENCER|ERNEUT VERSUCHEN|REINTENTAR|RIPROVA|ПОВТОРИТЬ|TENTAR NOVAMENTE|다시하기|再次一次|リトライ",

            "permission_button_settings|SETTINGS|PARAMÈTRES|EINSTELLUNGEN|CONFIGURACIÓN|IMPOSTAZIONI|НАСТРОЙКИ|DEFINIÇÕES|설정|设置|設定",

            "permission_button_imsure|I’M SURE|JE SUIS SÛR(E)|ICH BIN MIR SICHER|ESTOY SEGURO|SONO SICURO|Я УВЕРЕН|TENHO A CERTEZA|확신해요|我确定|確かです"


            };



    /**
     * Returns the position of the device language in LANGUAGE_ORDER, which is also the translation
     * column minus one. For example, a French locale yields FR and returns 1.
     */
    private static int GetCurrentLanguageIndex()
    {
        LanguageCode deviceLanguage = GetDeviceLanguageCode();

        // Linear scan, with enum identity compared by ==. The first matching position wins.
        for(int languageIndex = 0; languageIndex < LANGUAGE_ORDER.length; ++languageIndex)
        {
            if(LANGUAGE_ORDER[languageIndex] == deviceLanguage)
                return languageIndex;
        }

        // Only reached if the device language code is missing from LANGUAGE_ORDER.
        // GetDeviceLanguageCode returns one of the listed codes, including its English fallback.
        return -1;
    }

    /**
     * Maps the locale's language subtag to a supported code, ignoring country and script. As a
     * result, every "zh" locale gets the ZH column and every "pt" locale gets the PT column. Any
     * unsupported language falls back to EN.
     */
    private static LanguageCode GetDeviceLanguageCode()
    {
        // Locale.getDefault() is read on every call, so the result follows the JVM default locale
        // at the moment of the lookup.
        String deviceSystemLanguage = Locale.getDefault().getLanguage();

        // Comparisons are against lowercase codes, matching the lowercase form Locale.getLanguage
        // returns. The order of the checks does not matter because the codes are distinct.
        if(deviceSystemLanguage.equals("en"))
            return LanguageCode.EN;
        else if(deviceSystemLanguage.equals("fr"))
            return LanguageCode.FR;
        else if(deviceSystemLanguage.equals("es"))
            return LanguageCode.ES;
        else if(deviceSystemLanguage.equals("de"))
            return LanguageCode.DE;
        else if(deviceSystemLanguage.equals("it"))
            return LanguageCode.IT;
        else if(deviceSystemLanguage.equals("ru"))
            return LanguageCode.RU;
        else if(deviceSystemLanguage.equals("pt"))
            return LanguageCode.PT;
        else if(deviceSystemLanguage.equals("ko"))
            return LanguageCode.KO;
        else if(deviceSystemLanguage.equals("zh"))
            return LanguageCode.ZH;
        else if(deviceSystemLanguage.equals("ja"))
            return LanguageCode.JA;
        else
            return LanguageCode.EN;     // Fallback to english
    }


    /**
     * Returns the translated text for i_key in the current language, or an empty string when the
     * key is unknown. Worked example: with a French locale, languageIndex is 1 and the
     * permission_title_storage row splits into 11 parts. Since 11 - 1 equals the 10 entries of
     * LANGUAGE_ORDER, element 2, "Accès au stockage", is returned.
     */
    public static String GetKey(String i_key)
    {
        // Get the current language index. Defaults to english if not found
        int languageIndex = GetCurrentLanguageIndex();
        // Maps the "not found" result onto the first column, which is English in LANGUAGE_ORDER.
        if (languageIndex == -1)
            languageIndex = 0;

        // A fresh array is built on each call, so the returned string never depends on an earlier
        // lookup.
        String[] keyRow = GetKeyRow(i_key);
        if(keyRow != null)
        {
            // A valid row has exactly one key plus one entry per language. Because String.split
            // drops trailing empty strings, an empty last translation also makes the row shorter
            // and lands in the else branch.
            if(keyRow.length-1 == LANGUAGE_ORDER.length)
                return keyRow[languageIndex+1]; // +1 because the key id is at index 0
            else
            {
                Log.i("quavera", "Language count and row count does not match! Defaulting to english ...");
                return keyRow [0];
            }
        }
        else
        {
            // A missing key is only logged at info level. The empty string lets callers show blank
            // text instead of handling null.
            Log.i("quavera", "RRSystemStrings::Can't find key:" + i_key);
            return "";
        }
    }

    /**
     * Returns the full split row whose first element equals i_key, or null when no row matches.
     * With duplicate keys, the earliest row in s_localizedSystemStrings wins.
     */
    private static String[] GetKeyRow(String i_key)
    {
        // Each call scans and splits rows in array order until a match is found. The cost grows
        // with the number of rows, and an unknown key splits every row.
        for(int stringIndex = 0; stringIndex < s_localizedSystemStrings.length; ++stringIndex)
        {
            // Every stored row is non-empty, so element 0 always exists. equals below is then
            // called on a non-null string, and a null i_key simply never matches.
            String separatedString[] = s_localizedSystemStrings[stringIndex].split(SEPARATOR);

            if (separatedString[0].equals(i_key))
            {
                return separatedString;
            }
        }

        // Null signals "no such key" to GetKey, which turns it into an empty string plus a log
        // line.
        return null;
    }
}
